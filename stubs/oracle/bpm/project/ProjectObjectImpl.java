// Stand-in for the host application's type oracle.bpm.project.ProjectObjectImpl.
package oracle.bpm.project;

import oracle.bpm.project.model.Path;
import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.ProjectObject;
import oracle.bpm.project.model.events.ProjectEvents;

/**
 * Base of the project objects: the project they belong to, their events and their copy.
 */
public abstract class ProjectObjectImpl implements ProjectObject, Cloneable {

    private final Project project;

    protected ProjectObjectImpl(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    public ProjectEvents events() {
        return new ProjectEvents(this);
    }

    /**
     * The path under the parent's path, named by the id.
     */
    public Path getPath() {
        ProjectObject parent = getParentObject();
        return parent == null ? new Path(getId()) : parent.getPath().create(getId());
    }

    /**
     * @return a field by field copy of this object
     */
    public ProjectObject copy_2() {
        try {
            return (ProjectObject) clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
