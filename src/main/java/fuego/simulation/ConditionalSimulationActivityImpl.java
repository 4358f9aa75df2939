package fuego.simulation;

import oracle.bpm.project.model.processes.FlowNode;

/**
 * Settings of an exclusive gateway: a token takes one of its flows, drawn by the flows'
 * probabilities.
 */
public class ConditionalSimulationActivityImpl extends SimulationFlowNodeImpl {

    public ConditionalSimulationActivityImpl(FlowNode node) {
        super(node);
    }
}
