// Stand-in for the host application's type oracle.bpm.project.model.processes.UserTask.
package oracle.bpm.project.model.processes;

import oracle.bpm.project.model.ProjectObject;

public class UserTask extends Activity {

    public UserTask(ProjectObject parent, String id) {
        super(parent, id);
    }
}
