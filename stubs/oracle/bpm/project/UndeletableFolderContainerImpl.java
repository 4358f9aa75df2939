// Stand-in for the host application's type oracle.bpm.project.UndeletableFolderContainerImpl: a
// folder that the user cannot delete. The stand-in deletes no folder, so it adds nothing.
package oracle.bpm.project;

import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.ResourceContainer;

public class UndeletableFolderContainerImpl extends FolderContainerImpl {

    public UndeletableFolderContainerImpl(Project project, ResourceContainer container, String id) {
        super(project, container, id);
    }
}
