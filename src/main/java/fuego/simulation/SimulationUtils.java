/*
 * Helper queries that pick, from a process model, the outgoing sequence flows and boundary events
 * a simulation can follow, and map a boundary event back to its simulation sequence flow. Boundary
 * events are split by a boolean: true keeps those that cancel their activity, false keeps the
 * non-cancelling ones. Timer events are returned as events, while events with other triggers each
 * contribute one outgoing flow. The list-returning methods build a new list on every call.
 */
package fuego.simulation;

import java.util.ArrayList;
import java.util.List;

import oracle.bpm.collections.CollectionUtils;
import oracle.bpm.collections.Sequence;
import oracle.bpm.project.model.processes.Activity;
import oracle.bpm.project.model.processes.BoundaryEvent;
import oracle.bpm.project.model.processes.EventTriggerType;
import oracle.bpm.project.model.processes.FlowNode;
import oracle.bpm.project.model.processes.SequenceFlow;
import oracle.bpm.project.model.simulation.ModelSimulation;
import oracle.bpm.project.model.simulation.SimulationSequenceFlow;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * General utils methods for simulation
 * <p/>
 */
public final class SimulationUtils {

    /**
     * Default private constructor
     */
    private SimulationUtils() {
    }

    public static List<BoundaryEvent> findTimerBoundaries(FlowNode node, boolean interrupting) {
        List<BoundaryEvent> boundaries = new ArrayList<BoundaryEvent>();
        // Only activities carry boundary events, so any other node yields an empty list.
        if (node.isActivity()) {
            Activity activity = node.asAnyNode(Activity.class);
            boundaries = getValidBoundaryTimerEvents(activity, interrupting);
        }
        return boundaries;
    }

    public static List<SequenceFlow> findSimulationOutputTransitions(FlowNode flowNode) {
        List<SequenceFlow> outputTransitions = new ArrayList<SequenceFlow>();
        // Copies every outgoing flow unfiltered, in the order the node supplies them.
        for (SequenceFlow t : flowNode.getOutgoingSequenceFlows()) {
            outputTransitions.add(t);
        }
        return outputTransitions;
    }

    public static List<SequenceFlow> findValidForSimulationOutputTransitions(FlowNode node) {
        // Applies no extra filter and returns the same flows as findSimulationOutputTransitions.
        return findSimulationOutputTransitions(node);
    }

    public static List<SequenceFlow> findValidBoundaryEventsSeqFlows(Activity activity, boolean interrupting) {
        List<SequenceFlow> outputTransitions = new ArrayList<SequenceFlow>();
        for (BoundaryEvent be : activity.getActivityBoundaryEvents()) {
            // E.g. interrupting=true keeps only events whose cancelActivity() is true, and false
            // keeps only those where it is false.
            boolean filter = interrupting ? be.cancelActivity() : !be.cancelActivity();
            // Define what are the valid boundary events transitions for playback
            if (filter && (be.getEventTriggerType() != EventTriggerType.TIMER)) {
                Sequence<SequenceFlow> flowSequence = be.getOutgoingSequenceFlows();
                // Only the first outgoing flow of each non-timer event is taken, and events with
                // no outgoing flow add nothing.
                if (!flowSequence.isEmpty()) {
                    outputTransitions.add(CollectionUtils.first(flowSequence));
                }
            }
        }
        return outputTransitions;
    }

    public static List<BoundaryEvent> getValidBoundaryTimerEvents(Activity activity, boolean interrupting) {
        List<BoundaryEvent> boundaryEvents = new ArrayList<BoundaryEvent>();
        for (BoundaryEvent be : activity.getActivityBoundaryEvents()) {
            boolean filter = interrupting ? be.cancelActivity() : !be.cancelActivity();
            //Define what are the valid boundary events transitions for playback
            if (filter && (be.getEventTriggerType() == EventTriggerType.TIMER)
                    && (CollectionUtils.size(be.getOutgoingSequenceFlows()) == 1)) {
                // Timer events with zero or several outgoing flows are left out, so each returned
                // timer has exactly one flow to follow.
                boundaryEvents.add(be);
            }
        }
        return boundaryEvents;
    }

    @Nullable
    public static SimulationSequenceFlow getSimulationSequenceFlowFor(@NotNull ModelSimulation modelSimulation,
                                                                      @NotNull  BoundaryEvent boundaryEvent) {
        SimulationSequenceFlow simulationSequenceFlow = null;
        for (SimulationSequenceFlow sf : modelSimulation.getSimulationSequenceFlows()) {
            String bId = sf.getRelatedBoundaryId();
            // Flows without a related boundary id are skipped; the first match wins, and null is
            // returned when none matches.
            if (bId != null && bId.equals(boundaryEvent.getId())) {
                simulationSequenceFlow = sf;
                break;
            }
        }

        return simulationSequenceFlow;
    }
}
