// Stand-in for the host application's type oracle.bpm.project.model.processes.Activity.
package oracle.bpm.project.model.processes;

import java.util.ArrayList;
import java.util.List;

import oracle.bpm.collections.Sequence;
import oracle.bpm.project.model.ProjectObject;

/**
 * A node that does work; boundary events may be attached to it.
 */
public abstract class Activity extends FlowNode {

    private final List<BoundaryEvent> boundaryEvents = new ArrayList<BoundaryEvent>();

    protected Activity(ProjectObject parent, String id) {
        super(parent, id);
    }

    public Sequence<BoundaryEvent> getActivityBoundaryEvents() {
        return new Sequence<BoundaryEvent>(boundaryEvents);
    }

    void addBoundaryEvent(BoundaryEvent boundaryEvent) {
        boundaryEvents.add(boundaryEvent);
    }
}
