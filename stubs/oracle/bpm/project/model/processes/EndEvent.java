// Stand-in for the host application's type oracle.bpm.project.model.processes.EndEvent.
package oracle.bpm.project.model.processes;

import oracle.bpm.project.model.ProjectObject;

public class EndEvent extends Event {

    public EndEvent(ProjectObject parent, String id) {
        super(parent, id, null);
    }
}
