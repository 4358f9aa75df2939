// Stand-in for the host application's type oracle.bpm.project.model.simulation.ModelEvent.
package oracle.bpm.project.model.simulation;

/**
 * A settings object whose capacity changed.
 */
public interface ModelEvent {

    String getId();

    int getCapacity();
}
