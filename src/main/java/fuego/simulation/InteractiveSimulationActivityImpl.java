package fuego.simulation;

import oracle.bpm.project.model.processes.FlowNode;

/**
 * Settings of a user task, done by the participants given as its resources.
 */
public class InteractiveSimulationActivityImpl extends SimulationFlowNodeImpl {

    public InteractiveSimulationActivityImpl(FlowNode node) {
        super(node);
    }
}
