// Stand-in for the host application's type oracle.bpm.project.model.processes.activities.NodeAssociationFeature.
package oracle.bpm.project.model.processes.activities;

import oracle.bpm.project.model.processes.FlowNode;

/**
 * The node that a node is associated with, such as the catch event of a link throw event.
 */
public class NodeAssociationFeature {

    private final FlowNode associatedNode;

    public NodeAssociationFeature(FlowNode associatedNode) {
        this.associatedNode = associatedNode;
    }

    public FlowNode getAssociatedNode() {
        return associatedNode;
    }
}
