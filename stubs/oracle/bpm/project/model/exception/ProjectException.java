// Stand-in for the host application's type oracle.bpm.project.model.exception.ProjectException.
package oracle.bpm.project.model.exception;

import oracle.bpm.project.model.ProjectObject;
import oracle.bpm.project.msg.ProjectMsg;

/**
 * A project operation failed on an object.
 */
public class ProjectException extends Exception {

    public ProjectException(ProjectObject object, ProjectMsg msg) {
        super(msg.getText() + ": " + (object == null ? null : object.getId()));
    }
}
