/*
 * Drives an animated run on a second thread and checks that pause, resume, stop, a speed change
 * and capacity changes made from the test thread take effect while the run goes on. Each test
 * builds start -> task -> end with prepare, and start launches the run. await polls a condition
 * every 5 ms and fails after 10 seconds. stop asks the run to stop and waits up to 10 seconds for
 * its thread to end. Events reach the test through a listener that appends them to a shared list.
 */
package fuego.simulation;

import static fuego.simulation.Runs.HOUR;
import static fuego.simulation.Runs.MINUTE;
import static fuego.simulation.Runs.node;
import static fuego.simulation.Runs.passed;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.processes.EndEvent;
import oracle.bpm.project.model.processes.Process;
import oracle.bpm.project.model.processes.StartEvent;
import oracle.bpm.project.model.processes.UserTask;

import org.junit.jupiter.api.Test;

class SimulationControlTest {

    private final Process process = new Process(new Project(), "p", "P");
    /**
     * Synchronized because the listener appends from the run thread while the test thread reads
     * the size.
     */
    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private ModelSimulationImpl settings;
    private SimulationImpl simulation;
    private Thread thread;

    /**
     * Settings of start -> task -> end with no limit of instances.
     */
    private void prepare(long interArrival) {
        UserTask task = new UserTask(process, "task");
        EndEvent end = new EndEvent(process, "end");
        process.createSequenceFlow(new StartEvent(process, "start"), task);
        process.createSequenceFlow(task, end);
        settings = Runs.settings(process, 0, interArrival);
    }

    /**
     * Starts an animated run on its own thread.
     */
    private void start(int timeScalePct) {
        simulation = Runs.simulation(settings);
        simulation.setPerformingAnimation(true);
        simulation.setTimeScalePct(timeScalePct);
        simulation.addEventListener(events::addAll);
        thread = new Thread(simulation);
        thread.start();
    }

    private static void await(BooleanSupplier condition) {
        // Preemptive, so a condition that never turns true fails the test instead of hanging it.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            while (!condition.getAsBoolean()) {
                Thread.sleep(5);
            }
        });
    }

    private void stop() throws InterruptedException {
        simulation.stopSimulation();
        // The join is bounded, and assertFalse then fails the test if the run thread did not
        // finish in time.
        thread.join(10000);
        assertFalse(thread.isAlive());
    }

    @Test
    void pauseHoldsTheRunUntilResumeAndStopEndsItWithStop() throws InterruptedException {
        prepare(MINUTE);
        start(100);
        await(() -> simulation.getProcessInstanceCount(process) > 10);

        // The event count and the clock are sampled right after pause and again 100 ms later; any
        // event or clock step in between fails the test.
        simulation.pause();
        int handled = events.size();
        long time = simulation.getCurrentTime();
        Thread.sleep(100);
        assertTrue(simulation.isSimulationPaused());
        assertEquals(handled, events.size());
        assertEquals(time, simulation.getCurrentTime());

        simulation.resume();
        await(() -> simulation.getCurrentTime() > time);
        // The flag setter is checked as a second way to pause. The clock is first read 50 ms after
        // the call and compared 50 ms later, so only a clock that keeps moving after the pause has
        // settled fails.
        simulation.setSimulationPaused(true);
        Thread.sleep(50);
        long pausedTime = simulation.getCurrentTime();
        Thread.sleep(50);
        assertEquals(pausedTime, simulation.getCurrentTime());
        simulation.setSimulationPaused(false);
        await(() -> simulation.getCurrentTime() > pausedTime);
        stop();

        // Stopping must leave STOP as the last event and the finish time equal to the clock where
        // the run stopped, which is past the first paused time.
        assertEquals(Event.Type.STOP, events.get(events.size() - 1).getType());
        assertEquals(simulation.getCurrentTime(), simulation.getFinishTime());
        assertTrue(simulation.getFinishTime() > time);
    }

    @Test
    void aFasterSpeedWakesTheSleepingRun() throws InterruptedException {
        prepare(HOUR);
        // At speed 0 the run reaches the first arrival, one hour in, and then waits; 100 ms later
        // the clock must still read exactly HOUR.
        start(0);
        await(() -> simulation.getCurrentTime() >= HOUR);
        Thread.sleep(100);
        assertEquals(HOUR, simulation.getCurrentTime(), "the hour to the next arrival lasts a minute at speed 0");

        // Raising the speed must wake that wait, or the clock would never pass ten hours and await
        // would fail.
        simulation.setTimeScalePct(100);
        await(() -> simulation.getCurrentTime() > 10 * HOUR);
        stop();
    }

    @Test
    void aNodeCapacityChangeLetsTheWaitingTokensGoOn() throws InterruptedException {
        prepare(MINUTE);
        start(100);
        await(() -> simulation.getProcessInstanceCount(process) > 10);
        // With capacity 0 no token can enter the task. The gap between tokens that came to task
        // and tokens that reached end must therefore grow by more than ten as arrivals go on each
        // minute.
        node(settings, "task").setCapacity(0);
        int waiting = passed(simulation, settings, "task") - passed(simulation, settings, "end");
        await(() -> passed(simulation, settings, "task") - passed(simulation, settings, "end") > waiting + 10);

        // A large capacity must release the queued tokens and bring the gap below five.
        node(settings, "task").setCapacity(1000000);
        await(() -> passed(simulation, settings, "task") - passed(simulation, settings, "end") < 5);
        stop();
    }

    @Test
    void aResourceCapacityChangeLetsTheTokensThatWaitForItGoOn() throws InterruptedException {
        SimulationResourceImpl clerk = new SimulationResourceImpl(process.getProject(), "clerk");
        // The node capacity is made large so that the clerk's capacity of 0 is the only thing
        // holding tokens back; no token may reach end until it is raised.
        clerk.setCapacity(0);
        prepare(MINUTE);
        node(settings, "task").addResource(clerk);
        node(settings, "task").setCapacity(1000000);
        start(100);
        await(() -> simulation.getProcessInstanceCount(process) > 10);
        assertEquals(0, passed(simulation, settings, "end"));

        clerk.setCapacity(1000000);
        await(() -> passed(simulation, settings, "end") > 10);
        stop();
    }
}
