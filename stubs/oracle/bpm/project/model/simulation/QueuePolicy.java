// Stand-in for the host application's type oracle.bpm.project.model.simulation.QueuePolicy.
package oracle.bpm.project.model.simulation;

/**
 * The order in which waiting tokens are served.
 */
public enum QueuePolicy {
    FIFO
}
