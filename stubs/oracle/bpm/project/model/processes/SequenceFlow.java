// Stand-in for the host application's type oracle.bpm.project.model.processes.SequenceFlow.
package oracle.bpm.project.model.processes;

/**
 * A flow from one node to another, made by {@link Process#createSequenceFlow}.
 */
public class SequenceFlow {

    private final String id;
    private final FlowNode source;
    private final FlowNode target;

    SequenceFlow(String id, FlowNode source, FlowNode target) {
        this.id = id;
        this.source = source;
        this.target = target;
    }

    public String getId() {
        return id;
    }

    public FlowNode getSource() {
        return source;
    }

    public FlowNode getTarget() {
        return target;
    }

    /**
     * A flow that leaves an error boundary event.
     */
    public boolean isExceptionFlow() {
        return source instanceof BoundaryEvent
                && ((BoundaryEvent) source).getEventTriggerType() == EventTriggerType.ERROR;
    }
}
