/*
 * Runs small processes to completion on the test thread and checks token counts and finish times
 * for boundary events, link events, subprocesses and call activities. Each test wires its own
 * flows between the shared nodes, which JUnit creates anew for each test. It then tunes the
 * settings through the Runs helpers and reads the passed and ended counts. Finish times follow
 * from the one-hour arrivals. With one instance the token arrives at one hour, so a three-hour
 * task ends at four hours unless a boundary event takes the token out sooner.
 */
package fuego.simulation;

import static fuego.simulation.Runs.HOUR;
import static fuego.simulation.Runs.MINUTE;
import static fuego.simulation.Runs.duration;
import static fuego.simulation.Runs.ended;
import static fuego.simulation.Runs.node;
import static fuego.simulation.Runs.passed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.bpm.lang.Interval;
import oracle.bpm.lib.XPathExpression;
import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.processes.BoundaryEvent;
import oracle.bpm.project.model.processes.CallActivity;
import oracle.bpm.project.model.processes.EndEvent;
import oracle.bpm.project.model.processes.EventDefinition;
import oracle.bpm.project.model.processes.EventTriggerType;
import oracle.bpm.project.model.processes.GatewayDirection;
import oracle.bpm.project.model.processes.IntermediateEvent;
import oracle.bpm.project.model.processes.ManualTask;
import oracle.bpm.project.model.processes.ParallelGateway;
import oracle.bpm.project.model.processes.Process;
import oracle.bpm.project.model.processes.SequenceFlow;
import oracle.bpm.project.model.processes.StartEvent;
import oracle.bpm.project.model.processes.Subprocess;
import oracle.bpm.project.model.processes.TimerEventDefinition;
import oracle.bpm.project.model.processes.UserTask;
import oracle.bpm.project.model.processes.activities.NodeAssociationFeature;

import org.junit.jupiter.api.Test;

class SimulationFlowTest {

    private final Project project = new Project();
    private final Process process = new Process(project, "p", "P");
    private final StartEvent start = new StartEvent(process, "start");
    private final UserTask task = new UserTask(process, "task");
    private final EndEvent end = new EndEvent(process, "end");
    private final ManualTask other = new ManualTask(process, "other");

    /**
     * start -> task (3 hours) -> end, and a boundary event of the task -> other -> end.
     */
    private ModelSimulationImpl taskWithBoundary(EventDefinition definition, boolean interrupting, int instances) {
        // With one instance the token arrives at HOUR and would leave the task at 4 * HOUR. The
        // boundary path through other also ends at end, so passed(end) counts tokens from both
        // ways out.
        process.createSequenceFlow(start, task);
        process.createSequenceFlow(task, end);
        BoundaryEvent boundary = new BoundaryEvent(task, "boundary", definition, interrupting);
        process.createSequenceFlow(boundary, other);
        process.createSequenceFlow(other, end);
        ModelSimulationImpl settings = Runs.settings(process, instances, HOUR);
        duration(settings, "task", 3 * HOUR);
        return settings;
    }

    /**
     * The cycle is an expression, so the duration is written in single quotes as a string literal.
     */
    private static TimerEventDefinition timer(String cycle) {
        return new TimerEventDefinition(new XPathExpression(cycle));
    }

    @Test
    void anInterruptingTimerTakesTheTokenOutAtItsTimeCycle() {
        ModelSimulationImpl settings = taskWithBoundary(timer("'PT2H'"), true, 1);

        SimulationImpl simulation = Runs.run(settings);

        assertEquals(1, passed(simulation, settings, "other"));
        assertEquals(1, passed(simulation, settings, "end"));
        assertEquals(3 * HOUR, simulation.getFinishTime(), "arrival at 1h, timer at 2h later");
    }

    @Test
    void aTimerWhoseTimeCycleDoesNotParseIsNeverDue() {
        ModelSimulationImpl settings = taskWithBoundary(timer("'soon'"), true, 1);

        SimulationImpl simulation = Runs.run(settings);

        // A cycle that does not parse leaves the task to run its full three hours: nothing passes
        // other, and the run ends at 1h + 3h = 4h.
        assertEquals(0, passed(simulation, settings, "other"));
        assertEquals(4 * HOUR, simulation.getFinishTime());
    }

    @Test
    void aTimerFlowThatUsesAnIntervalIsDueAfterIt() {
        ModelSimulationImpl settings = taskWithBoundary(timer("'PT2H'"), true, 1);
        SimulationSequenceFlowImpl timerFlow = (SimulationSequenceFlowImpl)
                settings.asSimulationSequenceFlow(process.findNode("boundary").getOutgoingSequenceFlows().iterator().next());
        // This flow is marked as the boundary's timer flow and given a 30-minute interval. It must
        // then be due at 1h + 30m rather than after the 2 hours of the cycle, so the interval
        // takes precedence.
        timerFlow.setRelatedBoundaryId("boundary");
        timerFlow.setUsesInterval(true);
        timerFlow.setDueInterval(Interval.valueOf(30 * MINUTE));

        SimulationImpl simulation = Runs.run(settings);

        assertEquals(1, passed(simulation, settings, "other"));
        assertEquals(HOUR + 30 * MINUTE, simulation.getFinishTime());
    }

    @Test
    void aNonInterruptingTimerAddsATokenWhileTheMainOneGoesOn() {
        ModelSimulationImpl settings = taskWithBoundary(timer("'PT1H'"), false, 1);

        SimulationImpl simulation = Runs.run(settings);

        // The timer fires at 1h + 1h and adds a token that goes through other to end, while the
        // original token stays in the task until 4h. End is passed twice, yet the instance ends
        // only once, when its last token does.
        assertEquals(1, passed(simulation, settings, "other"));
        assertEquals(2, passed(simulation, settings, "end"));
        assertEquals(1, ended(simulation, settings));
        assertEquals(4 * HOUR, simulation.getFinishTime());
    }

    @Test
    void aNonInterruptingBoundaryEventAddsATokenWhenItsFlowIsDrawn() {
        ModelSimulationImpl settings = taskWithBoundary(new EventDefinition(EventTriggerType.MESSAGE), false, 400);
        // Only the boundary's outgoing flow gets the 0.5 probability. About 200 extra tokens are
        // expected over 400 instances, and the bounds of 171 to 229 leave room for the draw.
        settings.asSimulationSequenceFlow(process.findNode("boundary").getOutgoingSequenceFlows().iterator().next())
                .setProbability(0.5);

        SimulationImpl simulation = Runs.run(settings);

        int added = passed(simulation, settings, "other");
        assertTrue(added > 170 && added < 230, "boundary taken " + added);
        // Every instance still sends its main token to end, so end sees 400 plus the added tokens
        // while exactly 400 instances end.
        assertEquals(400 + added, passed(simulation, settings, "end"));
        assertEquals(400, ended(simulation, settings));
    }

    @Test
    void anInterruptingBoundaryEventIsAWayOutDrawnByItsProbability() {
        ModelSimulationImpl settings = taskWithBoundary(new EventDefinition(EventTriggerType.MESSAGE), true, 400);
        // With a zero-length task the outcome rests only on the draw, not on timing.
        duration(settings, "task", 0);
        for (SequenceFlow flow : process.getSequenceFlows()) {
            // The flow out of the task gets 0.75 and every other flow gets 0.25. The test expects
            // about a quarter of the 400 instances, roughly 100, to leave through the boundary,
            // and accepts 71 to 129.
            settings.asSimulationSequenceFlow(flow).setProbability(flow.getSource() == task ? 0.75 : 0.25);
        }

        SimulationImpl simulation = Runs.run(settings);

        int boundary = passed(simulation, settings, "other");
        assertTrue(boundary > 70 && boundary < 130, "boundary taken " + boundary);
        // An interrupting way out replaces the normal exit, so each instance reaches end exactly
        // once.
        assertEquals(400, passed(simulation, settings, "end"));
    }

    @Test
    void aLinkThrowEventSendsTheTokenToItsCatchEvent() {
        IntermediateEvent toss = new IntermediateEvent(process, "throw", new EventDefinition(EventTriggerType.LINK));
        IntermediateEvent link = new IntermediateEvent(process, "catch", new EventDefinition(EventTriggerType.LINK));
        // The feature ties the throw event to its catch event.
        toss.addFeature(new NodeAssociationFeature(link));
        process.createSequenceFlow(start, toss);
        process.createSequenceFlow(link, other);
        process.createSequenceFlow(other, end);
        ModelSimulationImpl settings = Runs.settings(process, 2, HOUR);

        SimulationImpl simulation = Runs.run(settings);

        // The throw's own count stays 0 while the catch counts both tokens, so the jump is
        // recorded only at the catch.
        assertEquals(0, passed(simulation, settings, "throw"));
        assertEquals(2, passed(simulation, settings, "catch"));
        assertEquals(2, ended(simulation, settings));
    }

    @Test
    void aSubprocessRunsItsInnerNodesOnlyWithInnerSimulation() {
        Subprocess sub = new Subprocess(process, "sub");
        // The split sends one branch through inner and one straight to join, so join waits for the
        // five-minute branch.
        ParallelGateway split = new ParallelGateway(sub, "split", GatewayDirection.DIVERGING);
        ParallelGateway join = new ParallelGateway(sub, "join", GatewayDirection.CONVERGING);
        ManualTask inner = new ManualTask(sub, "inner");
        process.createSequenceFlow(new StartEvent(sub, "innerStart"), split);
        process.createSequenceFlow(split, inner);
        process.createSequenceFlow(split, join);
        process.createSequenceFlow(inner, join);
        process.createSequenceFlow(join, new EndEvent(sub, "innerEnd"));
        process.createSequenceFlow(start, sub);
        process.createSequenceFlow(sub, task);
        process.createSequenceFlow(task, end);
        ModelSimulationImpl settings = Runs.settings(process, 2, HOUR);
        duration(settings, "inner", 5 * MINUTE);
        // With inner simulation on, the inner nodes run. The second instance arrives at 2h and
        // leaves at 2h + 5m, and the asserted finish leaves no time for task, whose duration is
        // not set.
        node(settings, "sub").setInnerSimulation(true);

        SimulationImpl simulation = Runs.run(settings);

        assertEquals(2, passed(simulation, settings, "inner"));
        assertEquals(2, passed(simulation, settings, "task"));
        assertEquals(2, ended(simulation, settings));
        assertEquals(2 * HOUR + 5 * MINUTE, simulation.getFinishTime());

        // The same settings run again on a fresh engine. The subprocess is now a single 10-minute
        // activity, so inner is never entered and the run ends at 2h + 10m.
        node(settings, "sub").setInnerSimulation(false);
        duration(settings, "sub", 10 * MINUTE);
        simulation = Runs.run(settings);

        assertEquals(0, passed(simulation, settings, "inner"));
        assertEquals(2, passed(simulation, settings, "end"));
        assertEquals(2 * HOUR + 10 * MINUTE, simulation.getFinishTime());
    }

    @Test
    void aSubprocessGoesOnOnceEveryInnerBranchHasEnded() {
        Subprocess sub = new Subprocess(process, "sub");
        ParallelGateway split = new ParallelGateway(sub, "split", GatewayDirection.DIVERGING);
        ManualTask inner = new ManualTask(sub, "inner");
        process.createSequenceFlow(new StartEvent(sub, "innerStart"), split);
        process.createSequenceFlow(split, inner);
        // One branch ends at once at firstEnd and the other ends five minutes later at secondEnd,
        // each through its own end event.
        process.createSequenceFlow(split, new EndEvent(sub, "firstEnd"));
        process.createSequenceFlow(inner, new EndEvent(sub, "secondEnd"));
        process.createSequenceFlow(start, sub);
        process.createSequenceFlow(sub, end);
        ModelSimulationImpl settings = Runs.settings(process, 2, HOUR);
        duration(settings, "inner", 5 * MINUTE);
        node(settings, "sub").setInnerSimulation(true);

        SimulationImpl simulation = Runs.run(settings);

        // End is passed twice rather than four times, and the finish at 2h + 5m shows that the
        // subprocess moved on only after its slower branch ended.
        assertEquals(2, passed(simulation, settings, "end"));
        assertEquals(2, ended(simulation, settings));
        assertEquals(2 * HOUR + 5 * MINUTE, simulation.getFinishTime());
    }

    @Test
    void aCallActivityRunsAnInstanceOfTheCalledProcessOnlyWithInnerSimulation() {
        Process called = new Process(project, "called", "Called");
        StartEvent calledStart = new StartEvent(called, "calledStart");
        ManualTask calledTask = new ManualTask(called, "calledTask");
        called.createSequenceFlow(calledStart, calledTask);
        called.createSequenceFlow(calledTask, new EndEvent(called, "calledEnd"));
        CallActivity call = new CallActivity(process, "call", "called");
        process.createSequenceFlow(start, call);
        process.createSequenceFlow(call, end);
        ModelSimulationImpl settings = Runs.settings(process, 3, HOUR);
        // A limit of 0 leaves the called process unlimited. Its instances can come only from the
        // calls, because only the caller's settings are passed to the run.
        ModelSimulationImpl calledSettings = Runs.settings(called, 0, HOUR);
        duration(calledSettings, "calledTask", 20 * MINUTE);
        // Files the called settings in the project's model simulations container under the called
        // process's id.
        new ModelSimulationProcessImpl(project, project.getSimulations().getModelSimulationsContainer(), "called")
                .add(calledSettings);
        node(settings, "call").setInnerSimulation(true);

        SimulationImpl simulation = Runs.run(settings);

        assertEquals(3, simulation.getProcessInstanceCount(called));
        assertEquals(3, ended(simulation, calledSettings));
        assertEquals(3, ended(simulation, settings));
        // The third call starts at 3h and the called task takes 20 minutes, so the run ends at 3h
        // + 20m, and each call yields one ended instance of the called process.
        assertEquals(3 * HOUR + 20 * MINUTE, simulation.getFinishTime());

        node(settings, "call").setInnerSimulation(false);
        simulation = Runs.run(settings);

        // Without inner simulation the call activity starts no instance of the called process, yet
        // all three caller instances still end.
        assertEquals(0, simulation.getProcessInstanceCount(called));
        assertEquals(3, ended(simulation, settings));
    }
}
