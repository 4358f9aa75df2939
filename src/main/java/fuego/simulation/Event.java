package fuego.simulation;

import java.util.concurrent.atomic.AtomicLong;

import oracle.bpm.project.model.processes.FlowNode;
import oracle.bpm.project.model.processes.SequenceFlow;

/**
 * An event of a run, ordered by due time; events due at the same time keep the order in which they
 * were created.
 */
public final class Event implements Comparable<Event> {

    public enum Type {
        /** A token moves from its source node, or arrives as a new instance when there is none, to its target. */
        MOVE,
        /** A token ends at its source node. */
        TERMINATE,
        /** The run was stopped. */
        STOP,
        /** The run ended. */
        END
    }

    private static final AtomicLong created = new AtomicLong();

    private final Type type;
    private final Token token;
    private final long dueTime;
    private final FlowNode source;
    private final FlowNode target;
    private final SequenceFlow sequenceFlow;
    private final long order = created.incrementAndGet();
    private int step;

    private Event(Type type, Token token, long dueTime, FlowNode source, FlowNode target, SequenceFlow sequenceFlow) {
        this.type = type;
        this.token = token;
        this.dueTime = dueTime;
        this.source = source;
        this.target = target;
        this.sequenceFlow = sequenceFlow;
    }

    public static Event createMoveEvent(Token token, long dueTime, FlowNode source, FlowNode target,
                                        SequenceFlow sequenceFlow) {
        return new Event(Type.MOVE, token, dueTime, source, target, sequenceFlow);
    }

    public static Event createTerminateEvent(Token token, long dueTime, FlowNode node) {
        return new Event(Type.TERMINATE, token, dueTime, node, null, null);
    }

    public static Event createStop(long dueTime) {
        return new Event(Type.STOP, null, dueTime, null, null, null);
    }

    public static Event createEnd(long dueTime) {
        return new Event(Type.END, null, dueTime, null, null, null);
    }

    public Type getType() {
        return type;
    }

    public Token getToken() {
        return token;
    }

    public long getDueTime() {
        return dueTime;
    }

    public FlowNode getSource() {
        return source;
    }

    public FlowNode getTarget() {
        return target;
    }

    public SequenceFlow getSequenceFlow() {
        return sequenceFlow;
    }

    /**
     * @return the animation step that the event was handled in
     */
    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int compareTo(Event other) {
        int result = Long.compare(dueTime, other.dueTime);
        return result != 0 ? result : Long.compare(order, other.order);
    }
}
