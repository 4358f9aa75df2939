/*
 * Builds a claims process in which a clerk with two places reviews each claim and a drawn share of
 * claims is also inspected. It wraps the process in process settings and a project simulation,
 * runs the engine on a thread of its own, and then prints counts for each process and each node.
 * The settings must be complete before SimulationImpl is constructed, because its constructor
 * reads the process settings. Results are read only after the thread has been joined.
 */
package fuego.example;

import java.util.List;

import fuego.simulation.AbstractDistribution;
import fuego.simulation.ActivityInfo;
import fuego.simulation.Event;
import fuego.simulation.ModelSimulationImpl;
import fuego.simulation.ProjectSimulationImpl;
import fuego.simulation.SimulationFlowNodeImpl;
import fuego.simulation.SimulationImpl;
import fuego.simulation.SimulationResourceImpl;
import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.processes.EndEvent;
import oracle.bpm.project.model.processes.ExclusiveGateway;
import oracle.bpm.project.model.processes.FlowNode;
import oracle.bpm.project.model.processes.GatewayDirection;
import oracle.bpm.project.model.processes.ManualTask;
import oracle.bpm.project.model.processes.Process;
import oracle.bpm.project.model.processes.SequenceFlow;
import oracle.bpm.project.model.processes.StartEvent;
import oracle.bpm.project.model.processes.UserTask;
import oracle.bpm.project.model.simulation.Distribution;

/**
 * Does the host application's part of a simulation: builds a small process, its settings, a project
 * simulation and the engine, runs it on its own thread and prints what came out.
 * Arguments: [seed] [instances] [share of the claims that are inspected].
 */
public final class SimulationExample {

    /**
     * Microseconds in one simulated minute, the unit in which the distributions take their mean
     * and deviation: 60 s × 1,000,000.
     */
    private static final long MINUTE = 60_000_000L;

    private SimulationExample() {
    }

    public static void main(String[] args) throws InterruptedException {
        // A malformed argument makes the parse throw NumberFormatException before anything is
        // built.
        long seed = args.length > 0 ? Long.parseLong(args[0]) : 7;
        int instances = args.length > 1 ? Integer.parseInt(args[1]) : 200;
        double inspected = args.length > 2 ? Double.parseDouble(args[2]) : 0.3;

        Project project = new Project();
        Process process = new Process(project, "claims", "Claims");
        StartEvent start = new StartEvent(process, "receive");
        UserTask review = new UserTask(process, "review");
        ExclusiveGateway decide = new ExclusiveGateway(process, "decide", GatewayDirection.DIVERGING);
        ManualTask inspect = new ManualTask(process, "inspect");
        EndEvent end = new EndEvent(process, "done");
        // The graph is receive → review → decide, and from decide either → inspect → done or
        // straight → done.
        process.createSequenceFlow(start, review);
        process.createSequenceFlow(review, decide);
        process.createSequenceFlow(decide, inspect);
        process.createSequenceFlow(decide, end);
        process.createSequenceFlow(inspect, end);

        ModelSimulationImpl settings =
                (ModelSimulationImpl) ModelSimulationImpl.createModelSimulation(project, process.getId(), "claims");
        // With the limit on, scheduleArrival stops once 200 instances (the default) have been
        // created.
        settings.setUseMaxInstances(true);
        settings.setMaxInstances(instances);
        // Mean 10 minutes and deviation 4, in microseconds.
        times(settings.getDistribution(), 10 * MINUTE, 4 * MINUTE);
        // Cast to the implementation because the clerk is added to this node further down.
        SimulationFlowNodeImpl reviewSettings = (SimulationFlowNodeImpl) settings.findSimulationFlowNode("review");
        times(reviewSettings.getDistribution(), 15 * MINUTE, 5 * MINUTE);
        times(settings.findSimulationFlowNode("inspect").getDistribution(), 30 * MINUTE, 10 * MINUTE);
        for (SequenceFlow flow : decide.getOutgoingSequenceFlows()) {
            // With the default 0.3, the flow to inspect gets 0.3 and the flow to done gets 0.7, so
            // the two sum to 1.
            settings.asSimulationSequenceFlow(flow).setProbability(flow.getTarget() == inspect ? inspected : 1 - inspected);
        }

        ProjectSimulationImpl projectSimulation = new ProjectSimulationImpl(project, "example");
        SimulationResourceImpl clerk = new SimulationResourceImpl(project, "clerk");
        // At most two review tokens can hold the clerk at once; any further tokens wait in arrival
        // order.
        clerk.setCapacity(2);
        projectSimulation.addResource(clerk);
        // Must happen before the SimulationImpl constructor runs, which copies the model
        // simulations into its own map.
        projectSimulation.addModelSimulation(settings);
        reviewSettings.addResource(clerk);

        SimulationImpl simulation = new SimulationImpl(projectSimulation);
        simulation.setSeed(seed);
        simulation.setPerformingAnimation(true);
        // With animation on at 100 percent, runSimulation's real wait is simulatedMillis × (100 −
        // 100) / 100 = 0, so the run goes at full speed.
        simulation.setTimeScalePct(100);
        // A one-element array, because the lambda can only capture an effectively final local and
        // it has to update the count.
        int[] events = new int[1];
        simulation.addEventListener((List<Event> batch) -> {
            events[0] += batch.size();
            // Each batch holds events due at the same time, so an END or STOP event that closes a
            // run comes last in its batch.
            Event last = batch.get(batch.size() - 1);
            if (last.getType() == Event.Type.END || last.getType() == Event.Type.STOP) {
                System.out.printf("Run %s after %d events, at %.1f simulated hours%n",
                        last.getType() == Event.Type.END ? "ended" : "stopped", events[0], last.getDueTime() / 3.6e9);
            }
        });
        Thread run = new Thread(simulation, "simulation");
        run.start();
        // Waiting here keeps the reads below from racing the engine thread.
        run.join();

        for (String processId : simulation.getProcesses()) {
            ActivityInfo processInfo = (ActivityInfo) simulation.getProcessRuntimeInfo(processId);
            Process simulated = simulation.getModel(processId).getProcess();
            System.out.printf("Process %s: %d instances created, %d ended%n", simulated.getName(),
                    simulation.getProcessInstanceCount(simulated), processInfo.getPassed());
            for (FlowNode node : simulated.getFlowNodes()) {
                // For each node, the number of tokens that entered it.
                System.out.printf("  %-8s %d tokens%n", node.getId(),
                        ((ActivityInfo) processInfo.getActivity(node.getId())).getPassed());
            }
        }
    }

    /**
     * Casts because the setters live on AbstractDistribution; any other Distribution
     * implementation would throw ClassCastException here.
     */
    private static void times(Distribution distribution, long mean, long deviation) {
        ((AbstractDistribution) distribution).setMean(mean);
        ((AbstractDistribution) distribution).setDeviation(deviation);
    }
}
