// Stand-in for the host application's type oracle.bpm.project.model.util.ModelUtils.
package oracle.bpm.project.model.util;

import java.util.ArrayList;
import java.util.List;

import oracle.bpm.collections.Sequence;
import oracle.bpm.project.model.ProjectObject;
import oracle.bpm.project.model.processes.BoundaryEvent;
import oracle.bpm.project.model.processes.CallActivity;
import oracle.bpm.project.model.processes.EndEvent;
import oracle.bpm.project.model.processes.Event;
import oracle.bpm.project.model.processes.EventTriggerType;
import oracle.bpm.project.model.processes.ExclusiveGateway;
import oracle.bpm.project.model.processes.FlowNode;
import oracle.bpm.project.model.processes.FlowNodeAdapter;
import oracle.bpm.project.model.processes.InclusiveGateway;
import oracle.bpm.project.model.processes.ManualTask;
import oracle.bpm.project.model.processes.ParallelGateway;
import oracle.bpm.project.model.processes.Process;
import oracle.bpm.project.model.processes.SequenceFlow;
import oracle.bpm.project.model.processes.StartEvent;
import oracle.bpm.project.model.processes.Subprocess;
import oracle.bpm.project.model.processes.UserTask;

/**
 * Questions about a process model, answered from the model.
 */
public final class ModelUtils {

    private ModelUtils() {
    }

    /**
     * @return the start events at the process level
     */
    public static Sequence<StartEvent> getAllStartEvents(Process process) {
        List<StartEvent> events = new ArrayList<StartEvent>();
        for (FlowNode node : process.getFlowNodes()) {
            if (node instanceof StartEvent && node.getParentObject() == process) {
                events.add((StartEvent) node);
            }
        }
        return new Sequence<StartEvent>(events);
    }

    /**
     * @param container a process or a subprocess
     * @return its first start event, or null
     */
    public static StartEvent getStartEvent(ProjectObject container) {
        return findChildNode(container, StartEvent.class);
    }

    /**
     * @param container a process or a subprocess
     * @return its first end event, or null
     */
    public static EndEvent getAnyEndEvent(ProjectObject container) {
        return findChildNode(container, EndEvent.class);
    }

    public static void handleFlowNode(FlowNode node, FlowNodeAdapter handler) {
        if (node instanceof StartEvent) {
            handler.handleStartEvent((StartEvent) node);
        } else if (node instanceof EndEvent) {
            handler.handleEndEvent((EndEvent) node);
        } else if (node instanceof UserTask) {
            handler.handleUserTask((UserTask) node);
        } else if (node instanceof ManualTask) {
            handler.handleManualTask((ManualTask) node);
        } else if (node instanceof ExclusiveGateway) {
            handler.handleExclusiveGateway((ExclusiveGateway) node);
        } else if (node instanceof InclusiveGateway) {
            handler.handleInclusiveGateway((InclusiveGateway) node);
        } else if (node instanceof ParallelGateway) {
            handler.handleParallelGateway((ParallelGateway) node);
        } else {
            handler.handleCommon(node);
        }
    }

    public static boolean isSubprocess(FlowNode node) {
        return node instanceof Subprocess;
    }

    public static boolean isCallActivity(FlowNode node) {
        return node instanceof CallActivity;
    }

    /**
     * User and manual tasks are done by people.
     */
    public static boolean isAnyInteractive(FlowNode node) {
        return node instanceof UserTask || node instanceof ManualTask;
    }

    public static boolean isStartEvent(FlowNode node) {
        return node instanceof StartEvent;
    }

    public static boolean isLink(FlowNode node) {
        return node instanceof Event && ((Event) node).getEventTriggerType() == EventTriggerType.LINK;
    }

    /**
     * A flow that leaves a timer boundary event is taken when the timer is due.
     */
    public static boolean isDueSequenceFlow(SequenceFlow sequenceFlow) {
        return sequenceFlow.getSource() instanceof BoundaryEvent
                && ((BoundaryEvent) sequenceFlow.getSource()).getEventTriggerType() == EventTriggerType.TIMER;
    }

    public static Sequence<SequenceFlow> getOutgoingSequenceFlows(FlowNode node) {
        return node.getOutgoingSequenceFlows();
    }

    public static boolean isInCompensateLevel(FlowNode node) {
        return isInHandlerLevel(node, EventTriggerType.COMPENSATION);
    }

    public static boolean isInExceptionHandlerLevel(FlowNode node) {
        return isInHandlerLevel(node, EventTriggerType.ERROR);
    }

    private static boolean isInHandlerLevel(FlowNode node, EventTriggerType handledTrigger) {
        for (Subprocess level = node.getSubprocess(); level != null; level = level.getSubprocess()) {
            if (level.getHandledTrigger() == handledTrigger) {
                return true;
            }
        }
        return false;
    }

    private static <T extends FlowNode> T findChildNode(ProjectObject container, Class<T> type) {
        Process process = container instanceof Process ? (Process) container : ((FlowNode) container).getProcess();
        for (FlowNode node : process.getFlowNodes()) {
            if (type.isInstance(node) && node.getParentObject() == container) {
                return type.cast(node);
            }
        }
        return null;
    }
}
