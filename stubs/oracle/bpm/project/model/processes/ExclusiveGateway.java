// Stand-in for the host application's type oracle.bpm.project.model.processes.ExclusiveGateway.
package oracle.bpm.project.model.processes;

import oracle.bpm.project.model.ProjectObject;

public class ExclusiveGateway extends Gateway {

    public ExclusiveGateway(ProjectObject parent, String id, GatewayDirection direction) {
        super(parent, id, direction);
    }
}
