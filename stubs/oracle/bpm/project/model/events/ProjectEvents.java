// Stand-in for the host application's events of a project object: what its events() returns.
package oracle.bpm.project.model.events;

import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.ProjectObject;

/**
 * Delivers the events of one project object to the listeners registered on its project.
 */
public final class ProjectEvents {

    private final ProjectObject owner;

    public ProjectEvents(ProjectObject owner) {
        this.owner = owner;
    }

    public void objectChanged(String property, Object oldValue, Object newValue) {
        fire(new ProjectEvent(ProjectEvent.Kind.CHANGE, owner, property));
    }

    public void preObjectAdded(ProjectObject child, ProjectObject parent) {
        fire(new ProjectEvent(ProjectEvent.Kind.PRE_ADD, child, null));
    }

    public void postObjectAdded(ProjectObject child, ProjectObject parent) {
        fire(new ProjectEvent(ProjectEvent.Kind.POST_ADD, child, null));
    }

    public void preObjectRemoved(ProjectObject child, ProjectObject parent) {
        fire(new ProjectEvent(ProjectEvent.Kind.PRE_REMOVE, child, null));
    }

    public void postObjectRemoved(ProjectObject child, ProjectObject parent) {
        fire(new ProjectEvent(ProjectEvent.Kind.POST_REMOVE, child, null));
    }

    public void processPostEvents(ProjectEventSet events) {
        for (ProjectEvent event : events) {
            fire(event);
        }
    }

    private void fire(ProjectEvent event) {
        Project project = owner.getProject();
        if (project != null) {
            project.fireEvent(event);
        }
    }
}
