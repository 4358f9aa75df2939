// Stand-in for the host application's type oracle.bpm.project.model.processes.StartEvent.
package oracle.bpm.project.model.processes;

import oracle.bpm.project.model.ProjectObject;

public class StartEvent extends Event {

    public StartEvent(ProjectObject parent, String id) {
        super(parent, id, null);
    }
}
