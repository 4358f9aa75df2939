// Stand-in for the host application's type oracle.bpm.project.model.processes.Process.
package oracle.bpm.project.model.processes;

import java.util.ArrayList;
import java.util.List;

import oracle.bpm.collections.Sequence;
import oracle.bpm.project.model.Path;
import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.ProjectObject;

/**
 * A process model: its flow nodes, at every level, and its sequence flows.
 */
public class Process implements ProjectObject {

    private final Project project;
    private final String id;
    private final String name;
    private final List<FlowNode> flowNodes = new ArrayList<FlowNode>();
    private final List<SequenceFlow> sequenceFlows = new ArrayList<SequenceFlow>();

    public Process(Project project, String id, String name) {
        this.project = project;
        this.id = id;
        this.name = name;
        project.addProcess(this);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Project getProject() {
        return project;
    }

    public ProjectObject getParentObject() {
        return null;
    }

    public Path getPath() {
        return Path.PROCESSES.create(id);
    }

    public Sequence<FlowNode> getFlowNodes() {
        return new Sequence<FlowNode>(flowNodes);
    }

    public Sequence<SequenceFlow> getSequenceFlows() {
        return new Sequence<SequenceFlow>(sequenceFlows);
    }

    public FlowNode findNode(String nodeId) {
        return findDescendant(FlowNode.class, nodeId);
    }

    public Activity findActivity(String activityId) {
        return findDescendant(Activity.class, activityId);
    }

    /**
     * @return the node of the given type and id at any level, or null
     */
    public <T> T findDescendant(Class<T> type, String nodeId) {
        for (FlowNode node : flowNodes) {
            if (node.getId().equals(nodeId) && type.isInstance(node)) {
                return type.cast(node);
            }
        }
        return null;
    }

    public SequenceFlow createSequenceFlow(FlowNode source, FlowNode target) {
        SequenceFlow sequenceFlow = new SequenceFlow("SequenceFlow" + (sequenceFlows.size() + 1), source, target);
        sequenceFlows.add(sequenceFlow);
        source.addOutgoingSequenceFlow(sequenceFlow);
        return sequenceFlow;
    }

    void addFlowNode(FlowNode node) {
        flowNodes.add(node);
    }
}
