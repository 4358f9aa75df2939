package fuego.simulation;

import java.util.Random;

import oracle.bpm.collections.PriorityQueue;
import oracle.bpm.project.model.processes.FlowNode;

/**
 * Settings of a converging parallel or inclusive gateway. A token that a split sent out ends here,
 * but for the last of them to arrive, which goes on.
 */
public class JoinSimulationActivityImpl extends SimulationFlowNodeImpl {

    public JoinSimulationActivityImpl(FlowNode node) {
        super(node);
    }

    @Override
    public void scheduleMove(long eventTime, long currentTime, Token token, PriorityQueue<Event> eventQueue,
                             Random random) {
        if (SplitSimulationActivityImpl.Branches.arriveWithOthersPending(token)) {
            scheduleTerminate(currentTime, token, eventQueue, random);
        } else {
            super.scheduleMove(eventTime, currentTime, token, eventQueue, random);
        }
    }
}
