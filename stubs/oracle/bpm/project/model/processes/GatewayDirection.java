// Stand-in for the host application's type oracle.bpm.project.model.processes.GatewayDirection.
package oracle.bpm.project.model.processes;

public enum GatewayDirection {
    DIVERGING,
    CONVERGING
}
