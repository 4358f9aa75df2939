/*
 * Helpers that the simulation tests share. They build a ModelSimulationImpl for a process with an
 * instance limit and a mean inter-arrival time, and set node durations. They wrap one or more
 * models in a ProjectSimulationImpl and a SimulationImpl seeded with 1, then read passed counts
 * back from the runtime info. A test calls settings, then tunes the result with duration or node.
 * It then calls run, or calls simulation when it must set animation or listeners first, and
 * finally reads results with passed and ended.
 */
package fuego.simulation;

import oracle.bpm.project.model.processes.Process;
import oracle.bpm.project.model.simulation.ModelSimulation;

/**
 * Builds the settings and the engine of a test run, as the host application does.
 */
final class Runs {

    /**
     * 60,000,000 ticks of the simulation clock. HOUR multiplies it as a long, so its 3,600,000,000
     * cannot overflow an int.
     */
    static final long MINUTE = 60_000_000L;
    static final long HOUR = 60 * MINUTE;

    private Runs() {
    }

    /**
     * @param instances the max instances, or 0 for no limit
     */
    static ModelSimulationImpl settings(Process process, int instances, long interArrival) {
        ModelSimulationImpl settings = (ModelSimulationImpl)
                ModelSimulationImpl.createModelSimulation(process.getProject(), process.getId(), process.getId());
        // A positive count turns the limit on and 0 turns it off; the 0 is still stored as the
        // max.
        settings.setUseMaxInstances(instances > 0);
        settings.setMaxInstances(instances);
        settings.getDistribution().setMean(interArrival);
        return settings;
    }

    /**
     * The cast holds only when the node's distribution is an AbstractDistribution; any other kind
     * throws ClassCastException.
     */
    static void duration(ModelSimulation settings, String nodeId, long mean) {
        ((AbstractDistribution) settings.findSimulationFlowNode(nodeId).getDistribution()).setMean(mean);
    }

    static SimulationFlowNodeImpl node(ModelSimulation settings, String nodeId) {
        return (SimulationFlowNodeImpl) settings.findSimulationFlowNode(nodeId);
    }

    /**
     * models[0] supplies the project, so at least one model is needed; an empty call throws
     * ArrayIndexOutOfBoundsException.
     */
    static SimulationImpl simulation(ModelSimulation... models) {
        ProjectSimulationImpl projectSimulation = new ProjectSimulationImpl(models[0].getProject(), "test");
        for (ModelSimulation model : models) {
            projectSimulation.addModelSimulation(model);
        }
        SimulationImpl simulation = new SimulationImpl(projectSimulation);
        simulation.setSeed(1);
        return simulation;
    }

    /**
     * Runs to the end on this thread.
     */
    static SimulationImpl run(ModelSimulation... models) {
        SimulationImpl simulation = simulation(models);
        simulation.run();
        return simulation;
    }

    /**
     * @return the tokens that came to the node
     */
    static int passed(Simulation simulation, ModelSimulation model, String nodeId) {
        return ((ActivityInfo) simulation.getProcessRuntimeInfo(model.getProcess().getId()).getActivity(nodeId)).getPassed();
    }

    /**
     * The process's own runtime info is read as an activity whose passed count is the number of
     * instances that ended. With a non-interrupting timer, for example, end is passed twice while
     * ended stays 1.
     */
    static int ended(Simulation simulation, ModelSimulation model) {
        return ((ActivityInfo) simulation.getProcessRuntimeInfo(model.getProcess().getId())).getPassed();
    }
}
