// Stand-in for the host application's type oracle.bpm.project.FolderContainerImpl.
package oracle.bpm.project;

import java.util.ArrayList;
import java.util.List;

import oracle.bpm.project.model.Path;
import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.ProjectObject;
import oracle.bpm.project.model.ProjectObjectList;
import oracle.bpm.project.model.ResourceContainer;
import oracle.bpm.project.model.exception.ProjectException;

/**
 * A folder of a project. A folder created inside another folder is added to its children.
 */
public class FolderContainerImpl extends ProjectObjectImpl implements ResourceContainer {

    protected String id;
    protected Path path;

    private final ResourceContainer container;
    private final List<ProjectObject> children = new ArrayList<ProjectObject>();

    public FolderContainerImpl(Project project, ResourceContainer container, String id) {
        super(project);
        this.container = container;
        this.id = id;
        if (container instanceof FolderContainerImpl) {
            ((FolderContainerImpl) container).add(this);
        }
    }

    public String getId() {
        return id;
    }

    public ProjectObject getParentObject() {
        return container;
    }

    public void add(ProjectObject child) {
        children.add(child);
    }

    public List<ProjectObject> getChildren() {
        try {
            return loadChildren();
        } catch (ProjectException e) {
            throw new IllegalStateException(e);
        }
    }

    public <T extends ProjectObject> T findChild(Class<T> type, String childId) {
        for (ProjectObject child : getChildren()) {
            if (type.isInstance(child) && childId.equals(child.getId())) {
                return type.cast(child);
            }
        }
        return null;
    }

    protected ProjectObjectList<ProjectObject> loadChildren() throws ProjectException {
        ProjectObjectList<ProjectObject> list = new ProjectObjectList<ProjectObject>();
        list.addAll(children);
        return list;
    }

    /**
     * The stand-in keeps no files: a location of the project is its path.
     */
    protected Path getVFile(Path location, Project project) {
        return location;
    }

    protected void adaptProjectObject(Path location) {
        this.path = location;
    }
}
