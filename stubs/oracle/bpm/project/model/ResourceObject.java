// Stand-in for the host application's type oracle.bpm.project.model.ResourceObject.
package oracle.bpm.project.model;

import oracle.bpm.project.model.exception.ProjectException;

import org.jetbrains.annotations.NotNull;

/**
 * A project object kept as a resource of its own.
 */
public interface ResourceObject extends ProjectObject {

    void setId(String id);

    void visit(ProjectVisitor visitor) throws ProjectException;

    @NotNull
    ProjectObjectType getProjectObjectType();

    int getPosition();
}
