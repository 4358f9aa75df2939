// Stand-in for the host application's type oracle.bpm.project.model.processes.FlowNodeAdapter.
package oracle.bpm.project.model.processes;

/**
 * Handles a flow node by its kind; each kind not handled on its own goes to handleCommon.
 */
public abstract class FlowNodeAdapter {

    public abstract void handleCommon(FlowNode node);

    public void handleStartEvent(StartEvent node) {
        handleCommon(node);
    }

    public void handleEndEvent(EndEvent node) {
        handleCommon(node);
    }

    public void handleUserTask(UserTask node) {
        handleCommon(node);
    }

    public void handleManualTask(ManualTask node) {
        handleCommon(node);
    }

    public void handleExclusiveGateway(ExclusiveGateway node) {
        handleCommon(node);
    }

    public void handleInclusiveGateway(InclusiveGateway node) {
        handleCommon(node);
    }

    public void handleParallelGateway(ParallelGateway node) {
        handleCommon(node);
    }
}
