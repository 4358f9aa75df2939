// Stand-in for the host application's type oracle.bpm.project.model.processes.Subprocess.
package oracle.bpm.project.model.processes;

import oracle.bpm.project.model.ProjectObject;

/**
 * An activity whose inner nodes are created with it as their parent. A subprocess that handles
 * errors or compensation makes the levels of exception handling and compensation.
 */
public class Subprocess extends Activity {

    private final EventTriggerType handledTrigger;

    public Subprocess(ProjectObject parent, String id) {
        this(parent, id, null);
    }

    /**
     * @param handledTrigger ERROR for an exception handler, COMPENSATION for a compensation handler
     */
    public Subprocess(ProjectObject parent, String id, EventTriggerType handledTrigger) {
        super(parent, id);
        this.handledTrigger = handledTrigger;
    }

    public EventTriggerType getHandledTrigger() {
        return handledTrigger;
    }
}
