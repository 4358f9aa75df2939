// Stand-in for the host application's type oracle.bpm.project.model.simulation.ParticipantSelectionPolicy.
package oracle.bpm.project.model.simulation;

/**
 * How a flow node picks one of its resources.
 */
public enum ParticipantSelectionPolicy {
    MINIMUM_COST
}
