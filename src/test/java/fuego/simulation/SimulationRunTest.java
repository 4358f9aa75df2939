/*
 * Checks whole runs and one activity's choice of resource. It covers branch weights at an
 * exclusive gateway, a token queued behind a busy task, the cheapest free resource, a parallel
 * split and join that share a resource, and the instance limit together with the event list. Most
 * tests build a process from the shared fields, set it up through Runs and run it on the test
 * thread. Two tests turn animation on and collect events from the listener to check their times
 * and order.
 */
package fuego.simulation;

import static fuego.simulation.Runs.MINUTE;
import static fuego.simulation.Runs.duration;
import static fuego.simulation.Runs.ended;
import static fuego.simulation.Runs.node;
import static fuego.simulation.Runs.passed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.processes.EndEvent;
import oracle.bpm.project.model.processes.ExclusiveGateway;
import oracle.bpm.project.model.processes.GatewayDirection;
import oracle.bpm.project.model.processes.ManualTask;
import oracle.bpm.project.model.processes.ParallelGateway;
import oracle.bpm.project.model.processes.Process;
import oracle.bpm.project.model.processes.SequenceFlow;
import oracle.bpm.project.model.processes.StartEvent;
import oracle.bpm.project.model.processes.UserTask;

import org.junit.jupiter.api.Test;

class SimulationRunTest {

    private final Process process = new Process(new Project(), "p", "P");
    private final StartEvent start = new StartEvent(process, "start");
    private final UserTask task = new UserTask(process, "task");
    private final EndEvent end = new EndEvent(process, "end");

    @Test
    void instancesRunThroughTheExclusiveGatewayByTheFlowsWeights() {
        ExclusiveGateway decide = new ExclusiveGateway(process, "decide", GatewayDirection.DIVERGING);
        ManualTask inspect = new ManualTask(process, "inspect");
        process.createSequenceFlow(start, task);
        process.createSequenceFlow(task, decide);
        SequenceFlow toInspect = process.createSequenceFlow(decide, inspect);
        SequenceFlow toEnd = process.createSequenceFlow(decide, end);
        process.createSequenceFlow(inspect, end);
        // 1000 instances arrive ten minutes apart, and the five-minute task needs a clerk.
        ModelSimulationImpl settings = Runs.settings(process, 1000, 10 * MINUTE);
        duration(settings, "task", 5 * MINUTE);
        settings.asSimulationSequenceFlow(toInspect).setProbability(0.2);
        // With weights of 0.2 and 0.8, about 200 of the 1000 instances should pass inspect,
        // accepted between 161 and 239. Every instance must still reach end exactly once.
        settings.asSimulationSequenceFlow(toEnd).setProbability(0.8);
        SimulationResourceImpl clerk = new SimulationResourceImpl(process.getProject(), "clerk");
        node(settings, "task").addResource(clerk);

        SimulationImpl simulation = Runs.run(settings);

        assertEquals(1000, simulation.getProcessInstanceCount(process));
        assertEquals(1000, ended(simulation, settings));
        assertEquals(1000, passed(simulation, settings, "end"));
        int inspected = passed(simulation, settings, "inspect");
        assertTrue(inspected > 160 && inspected < 240, "inspected " + inspected);
    }

    @Test
    void aTokenWaitsWhileTheOnlyPlaceIsTakenAndGoesOnWhenItFrees() {
        process.createSequenceFlow(start, task);
        process.createSequenceFlow(task, end);
        // An inter-arrival time of 0 brings both instances in at time 0, into a 10-minute task
        // with the default capacity of one.
        ModelSimulationImpl settings = Runs.settings(process, 2, 0);
        duration(settings, "task", 10 * MINUTE);
        SimulationImpl simulation = Runs.simulation(settings);
        List<Long> ends = new ArrayList<Long>();
        simulation.setPerformingAnimation(true);
        simulation.setTimeScalePct(100);
        // Only TERMINATE events are kept, together with their due times.
        simulation.addEventListener(events -> events.stream()
                .filter(e -> e.getType() == Event.Type.TERMINATE).forEach(e -> ends.add(e.getDueTime())));

        simulation.run();

        // The first token ends at 10 minutes, and the second waits for the place and ends at 20
        // rather than at 10.
        assertEquals(List.of(10 * MINUTE, 20 * MINUTE), ends);
    }

    @Test
    void aTokenTakesTheCheapestFreeResource() {
        ResourceInfo dear = new ResourceInfo(1, 5);
        ResourceInfo cheap = new ResourceInfo(1, 1);
        ActivityInfo activity = new ActivityInfo("task", 3);
        activity.addResourceInfo("dear", dear);
        activity.addResourceInfo("cheap", cheap);
        // The tokens are built directly on the activity, outside any run.
        Token first = new Token(activity, 0);

        // The first token takes cheap even though dear was added first, and the second token then
        // takes dear.
        assertTrue(activity.enter(first));
        assertFalse(cheap.isFree());
        assertTrue(activity.enter(new Token(activity, 0)));
        assertFalse(dear.isFree());
        Token third = new Token(activity, 0);
        // With both resources taken, the third token cannot enter.
        assertFalse(activity.enter(third), "no resource is free");
        activity.leave(first);
        // When the first token leaves, activate hands back the waiting third token, which takes
        // the freed cheap resource.
        assertEquals(List.of(third), activity.activate());
        assertFalse(cheap.isFree());
    }

    @Test
    void aParallelSplitAndJoinEndEachInstanceOnceWhenTheBranchesShareAResource() {
        ParallelGateway split = new ParallelGateway(process, "split", GatewayDirection.DIVERGING);
        ParallelGateway join = new ParallelGateway(process, "join", GatewayDirection.CONVERGING);
        ManualTask other = new ManualTask(process, "other");
        process.createSequenceFlow(start, split);
        process.createSequenceFlow(split, task);
        process.createSequenceFlow(split, other);
        process.createSequenceFlow(task, join);
        process.createSequenceFlow(other, join);
        process.createSequenceFlow(join, end);
        ModelSimulationImpl settings = Runs.settings(process, 5, MINUTE);
        duration(settings, "task", 3 * MINUTE);
        duration(settings, "other", 7 * MINUTE);
        SimulationResourceImpl clerk = new SimulationResourceImpl(process.getProject(), "clerk");
        node(settings, "task").addResource(clerk);
        // Both branches need the same clerk, so they compete for it within each instance.
        node(settings, "other").addResource(clerk);

        SimulationImpl simulation = Runs.run(settings);

        assertEquals(5, simulation.getProcessInstanceCount(process));
        // Each of the five instances brings two tokens to join, yet end and the ended count see
        // each instance only once.
        assertEquals(10, passed(simulation, settings, "join"));
        assertEquals(5, passed(simulation, settings, "end"));
        assertEquals(5, ended(simulation, settings));
    }

    @Test
    void instanceCreationStopsAtMaxInstancesAndTheListenerGetsEndLast() {
        process.createSequenceFlow(start, end);
        ModelSimulationImpl settings = Runs.settings(process, 3, MINUTE);
        SimulationImpl simulation = Runs.simulation(settings);
        List<Event> events = new ArrayList<Event>();
        simulation.setPerformingAnimation(true);
        simulation.setTimeScalePct(100);
        simulation.addEventListener(events::addAll);

        simulation.run();

        assertEquals(3, simulation.getProcessInstanceCount(process));
        assertEquals(Event.Type.END, events.get(events.size() - 1).getType());
        // With start -> end and three instances the listener gets ten events: an arrival, a move
        // and an end for each instance, with END last.
        assertEquals(10, events.size(), "three arrivals, moves and ends, and END");
    }
}
