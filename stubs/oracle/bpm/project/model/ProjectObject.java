// Stand-in for the host application's type oracle.bpm.project.model.ProjectObject.
package oracle.bpm.project.model;

/**
 * An object of a project, placed in the project's tree.
 */
public interface ProjectObject {

    String getId();

    Project getProject();

    ProjectObject getParentObject();

    Path getPath();
}
