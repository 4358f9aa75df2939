// Stand-in for the host application's type oracle.bpm.project.ResourceObjectImpl.
package oracle.bpm.project;

import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.ResourceObject;

/**
 * Base of the project objects kept as resources of their own.
 */
public abstract class ResourceObjectImpl extends ProjectObjectImpl implements ResourceObject {

    protected ResourceObjectImpl(Project project) {
        super(project);
    }
}
