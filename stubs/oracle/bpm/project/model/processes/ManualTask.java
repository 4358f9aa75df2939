// Stand-in for the host application's type oracle.bpm.project.model.processes.ManualTask.
package oracle.bpm.project.model.processes;

import oracle.bpm.project.model.ProjectObject;

public class ManualTask extends Activity {

    public ManualTask(ProjectObject parent, String id) {
        super(parent, id);
    }
}
