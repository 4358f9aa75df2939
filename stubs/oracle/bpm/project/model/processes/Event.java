// Stand-in for the host application's type oracle.bpm.project.model.processes.Event.
package oracle.bpm.project.model.processes;

import oracle.bpm.project.model.ProjectObject;

/**
 * An event node; its definition, if any, tells what triggers it.
 */
public abstract class Event extends FlowNode {

    private final EventDefinition eventDefinition;

    protected Event(ProjectObject parent, String id, EventDefinition eventDefinition) {
        super(parent, id);
        this.eventDefinition = eventDefinition;
    }

    public EventDefinition getEventDefinition() {
        return eventDefinition;
    }

    public EventTriggerType getEventTriggerType() {
        return eventDefinition == null ? EventTriggerType.NONE : eventDefinition.getTriggerType();
    }
}
