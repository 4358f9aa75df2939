// Stand-in for the host application's type oracle.bpm.project.model.simulation.SimulationFlowNode.
package oracle.bpm.project.model.simulation;

import oracle.bpm.project.model.ProjectObject;

/**
 * The simulation settings of one flow node.
 */
public interface SimulationFlowNode extends ProjectObject {

    Distribution getDistribution();

    void addListener(ModelListener listener);

    void removeListener(ModelListener listener);
}
