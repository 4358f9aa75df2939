// Stand-in for the host application's type oracle.bpm.project.model.simulation.ModelListener.
package oracle.bpm.project.model.simulation;

/**
 * Listens to changes of simulation settings.
 */
public interface ModelListener {

    void capacityChanged(ModelEvent e);

    void childChanged(SimulationFlowNode child);
}
