// Stand-in for the host application's type oracle.bpm.project.model.processes.BoundaryEvent.
package oracle.bpm.project.model.processes;

/**
 * An event attached to an activity. An interrupting one cancels the activity.
 */
public class BoundaryEvent extends Event {

    private final boolean cancelActivity;

    public BoundaryEvent(Activity activity, String id, EventDefinition eventDefinition, boolean cancelActivity) {
        super(activity.getParentObject(), id, eventDefinition);
        this.cancelActivity = cancelActivity;
        activity.addBoundaryEvent(this);
    }

    public boolean cancelActivity() {
        return cancelActivity;
    }
}
