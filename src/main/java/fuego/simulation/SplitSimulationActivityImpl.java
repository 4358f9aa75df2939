package fuego.simulation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import oracle.bpm.collections.PriorityQueue;
import oracle.bpm.project.model.processes.FlowNode;
import oracle.bpm.project.model.processes.InclusiveGateway;
import oracle.bpm.project.model.processes.SequenceFlow;

/**
 * Settings of a diverging parallel or inclusive gateway. A parallel gateway sends a token down every
 * outgoing flow; an inclusive one down each flow drawn by its probability, and down one flow chosen
 * as an exclusive gateway would when none is drawn. Each token sent out carries the same
 * {@link Branches}, which the matching join counts.
 */
public class SplitSimulationActivityImpl extends SimulationFlowNodeImpl {

    public SplitSimulationActivityImpl(FlowNode node) {
        super(node);
    }

    @Override
    public void scheduleMove(long eventTime, long currentTime, Token token, PriorityQueue<Event> eventQueue,
                             Random random) {
        boolean inclusive = getFlowNode() instanceof InclusiveGateway;
        List<SequenceFlow> sequenceFlows = new ArrayList<SequenceFlow>();
        for (SequenceFlow sequenceFlow : getValidForSimulationRuntimeOutputTransitions(token)) {
            if (!inclusive || random.nextDouble() < getTransitionProbability(sequenceFlow, 1)) {
                sequenceFlows.add(sequenceFlow);
            }
        }
        if (sequenceFlows.isEmpty()) {
            sequenceFlows.add(chooseSequenceFlow(currentTime, token, random));
        }

        List<Token> tokens = new ArrayList<Token>();
        tokens.add(token);
        while (tokens.size() < sequenceFlows.size()) {
            tokens.add(Token.create(token, eventTime, true));
        }
        Branches branches = new Branches(sequenceFlows.size());
        for (int i = 0; i < sequenceFlows.size(); i++) {
            tokens.get(i).pushData(branches);
            SequenceFlow sequenceFlow = sequenceFlows.get(i);
            eventQueue.offer(Event.createMoveEvent(tokens.get(i), eventTime, getFlowNode(), sequenceFlow.getTarget(),
                    sequenceFlow));
        }
    }

    /**
     * The tokens that a split sent out and that have not yet arrived at the join.
     */
    static final class Branches {

        private int pending;

        Branches(int pending) {
            this.pending = pending;
        }

        /**
         * @return true when the arriving token is the last one
         */
        boolean arrive() {
            return --pending == 0;
        }

        /**
         * Counts the token in at a join or at the end of a subprocess, if a split sent it out.
         *
         * @return true when other tokens of its split have still to arrive, so this one ends
         */
        static boolean arriveWithOthersPending(Token token) {
            return token.peekData() instanceof Branches && !((Branches) token.popData()).arrive();
        }
    }
}
