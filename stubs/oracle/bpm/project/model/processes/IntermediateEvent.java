// Stand-in for the host application's type oracle.bpm.project.model.processes.IntermediateEvent.
package oracle.bpm.project.model.processes;

import oracle.bpm.project.model.ProjectObject;

public class IntermediateEvent extends Event {

    public IntermediateEvent(ProjectObject parent, String id, EventDefinition eventDefinition) {
        super(parent, id, eventDefinition);
    }
}
