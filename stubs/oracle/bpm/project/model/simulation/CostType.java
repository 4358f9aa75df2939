// Stand-in for the host application's type oracle.bpm.project.model.simulation.CostType.
package oracle.bpm.project.model.simulation;

public enum CostType {
    FIXED_BASE_COST
}
