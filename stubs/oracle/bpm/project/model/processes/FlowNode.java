// Stand-in for the host application's type oracle.bpm.project.model.processes.FlowNode.
package oracle.bpm.project.model.processes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.bpm.collections.Sequence;
import oracle.bpm.project.model.Path;
import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.ProjectObject;

/**
 * A node of a process. It is created in its process, or in a subprocess, and added to the process.
 */
public abstract class FlowNode implements ProjectObject {

    private final String id;
    private final Process process;
    private final Subprocess subprocess;
    private final List<SequenceFlow> outgoingSequenceFlows = new ArrayList<SequenceFlow>();
    private final Map<Class<?>, Object> features = new HashMap<Class<?>, Object>();

    /**
     * @param parent the process, or the subprocess that encloses the node
     */
    protected FlowNode(ProjectObject parent, String id) {
        this.id = id;
        this.subprocess = parent instanceof Subprocess ? (Subprocess) parent : null;
        this.process = subprocess != null ? subprocess.getProcess() : (Process) parent;
        process.addFlowNode(this);
    }

    public String getId() {
        return id;
    }

    public Process getProcess() {
        return process;
    }

    /**
     * @return the enclosing subprocess, or null at the process level
     */
    public Subprocess getSubprocess() {
        return subprocess;
    }

    public Project getProject() {
        return process.getProject();
    }

    public ProjectObject getParentObject() {
        return subprocess != null ? subprocess : process;
    }

    public Path getPath() {
        return getParentObject().getPath().create(id);
    }

    public Sequence<SequenceFlow> getOutgoingSequenceFlows() {
        return new Sequence<SequenceFlow>(outgoingSequenceFlows);
    }

    public boolean isActivity() {
        return this instanceof Activity;
    }

    public boolean isGateway() {
        return this instanceof Gateway;
    }

    public <T extends FlowNode> T asAnyNode(Class<T> type) {
        return type.cast(this);
    }

    /**
     * @return the feature of the given class, or null
     */
    public Object getFeature(Class<?> type) {
        return features.get(type);
    }

    public void addFeature(Object feature) {
        features.put(feature.getClass(), feature);
    }

    void addOutgoingSequenceFlow(SequenceFlow sequenceFlow) {
        outgoingSequenceFlows.add(sequenceFlow);
    }
}
