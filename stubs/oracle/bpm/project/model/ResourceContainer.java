// Stand-in for the host application's type oracle.bpm.project.model.ResourceContainer.
package oracle.bpm.project.model;

import java.util.List;

/**
 * A project object that holds other project objects.
 */
public interface ResourceContainer extends ProjectObject {

    List<ProjectObject> getChildren();

    /**
     * @return the child of the given type and id, or null
     */
    <T extends ProjectObject> T findChild(Class<T> type, String id);
}
