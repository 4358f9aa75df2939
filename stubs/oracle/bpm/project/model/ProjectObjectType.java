// Stand-in for the host application's type oracle.bpm.project.model.ProjectObjectType.
package oracle.bpm.project.model;

public enum ProjectObjectType {
    MODEL_SIMULATION,
    SIMULATION_ACTIVITY,
    SIMULATION_RESOURCE,
    SIMULATION_TRANSITION
}
