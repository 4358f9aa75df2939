// Stand-in for the host application's type oracle.bpm.project.model.simulation.ModelSimulation.
package oracle.bpm.project.model.simulation;

import java.util.Collection;

import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.ProjectObject;
import oracle.bpm.project.model.exception.ProjectException;
import oracle.bpm.project.model.processes.Process;
import oracle.bpm.project.model.processes.SequenceFlow;

/**
 * The simulation settings of one process.
 */
public interface ModelSimulation extends ProjectObject {

    Process getProcess();

    Project getProject();

    Distribution getDistribution();

    void setDistribution(Distribution distribution);

    int getMaxInstances();

    boolean getUseMaxInstances();

    Collection<SimulationFlowNode> getSimulationFlowNodes();

    SimulationFlowNode findSimulationFlowNode(String activityId);

    SimulationFlowNode createSimulationFlowNode(String activityId);

    void addSimulationFlowNode(SimulationFlowNode simulationActivity) throws ProjectException;

    SimulationFlowNode getBeginFlowNode();

    Collection<SimulationSequenceFlow> getSimulationSequenceFlows();

    SimulationSequenceFlow asSimulationSequenceFlow(SequenceFlow transition);

    void setProjectSimulation(ProjectSimulation projectSimulation);

    void addListener(ModelListener listener);

    void removeListener(ModelListener listener);
}
