// Stand-in for the host application's type oracle.bpm.project.model.simulation.DistributionType.
package oracle.bpm.project.model.simulation;

public enum DistributionType {
    NORMAL
}
