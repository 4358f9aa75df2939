// Stand-in for the host application's type oracle.bpm.project.model.processes.EventDefinition.
package oracle.bpm.project.model.processes;

/**
 * What triggers an event.
 */
public class EventDefinition {

    private final EventTriggerType triggerType;

    public EventDefinition(EventTriggerType triggerType) {
        this.triggerType = triggerType;
    }

    public EventTriggerType getTriggerType() {
        return triggerType;
    }

    public <T extends EventDefinition> T as(Class<T> type) {
        return type.cast(this);
    }
}
