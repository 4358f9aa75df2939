// Stand-in for the host application's type oracle.bpm.project.model.events.ProjectEvent.
package oracle.bpm.project.model.events;

import oracle.bpm.project.model.ProjectObject;

/**
 * A change to a project object: a property changed, or a child added or removed.
 */
public final class ProjectEvent {

    public enum Kind { CHANGE, PRE_ADD, POST_ADD, PRE_REMOVE, POST_REMOVE }

    private final Kind kind;
    private final ProjectObject source;
    private final String property;

    public ProjectEvent(Kind kind, ProjectObject source, String property) {
        this.kind = kind;
        this.source = source;
        this.property = property;
    }

    public static ProjectEvent CHANGE(ProjectObject source) {
        return new ProjectEvent(Kind.CHANGE, source, null);
    }

    public Kind getKind() {
        return kind;
    }

    public ProjectObject getSource() {
        return source;
    }

    /**
     * @return the changed property, or null
     */
    public String getProperty() {
        return property;
    }
}
