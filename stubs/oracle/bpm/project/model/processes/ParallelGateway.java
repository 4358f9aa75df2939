// Stand-in for the host application's type oracle.bpm.project.model.processes.ParallelGateway.
package oracle.bpm.project.model.processes;

import oracle.bpm.project.model.ProjectObject;

public class ParallelGateway extends Gateway {

    public ParallelGateway(ProjectObject parent, String id, GatewayDirection direction) {
        super(parent, id, direction);
    }
}
