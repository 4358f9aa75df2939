// Stand-in for the host application's type oracle.bpm.project.model.processes.Gateway.
package oracle.bpm.project.model.processes;

import oracle.bpm.project.model.ProjectObject;

/**
 * A node that splits or joins the flow.
 */
public abstract class Gateway extends FlowNode {

    private final GatewayDirection direction;

    protected Gateway(ProjectObject parent, String id, GatewayDirection direction) {
        super(parent, id);
        this.direction = direction;
    }

    public GatewayDirection getDirection() {
        return direction;
    }
}
