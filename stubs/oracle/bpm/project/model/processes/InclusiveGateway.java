// Stand-in for the host application's type oracle.bpm.project.model.processes.InclusiveGateway.
package oracle.bpm.project.model.processes;

import oracle.bpm.project.model.ProjectObject;

public class InclusiveGateway extends Gateway {

    public InclusiveGateway(ProjectObject parent, String id, GatewayDirection direction) {
        super(parent, id, direction);
    }
}
