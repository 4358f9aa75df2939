package fuego.simulation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import oracle.bpm.bamdata.ProcessInfo;
import oracle.bpm.bamdata.Run;
import oracle.bpm.collections.CollectionUtils;
import oracle.bpm.collections.Heap;
import oracle.bpm.collections.PriorityQueue;
import oracle.bpm.project.model.exception.ProjectException;
import oracle.bpm.project.model.processes.FlowNode;
import oracle.bpm.project.model.processes.Subprocess;
import oracle.bpm.project.model.simulation.ModelEvent;
import oracle.bpm.project.model.simulation.ModelListener;
import oracle.bpm.project.model.simulation.ModelSimulation;
import oracle.bpm.project.model.simulation.ProjectSimulation;
import oracle.bpm.project.model.simulation.SimulationFlowNode;
import oracle.bpm.project.model.simulation.SimulationResource;

import org.jetbrains.annotations.NotNull;

/**
 * Superclass for discrete event simulation classes.
 * <p/>
 */
public abstract class Simulation implements Runnable, ModelListener, Run {

    protected long currentTime;
    @NotNull
    protected PriorityQueue<Event> eventQueue;
    protected long pausedTime;
    protected boolean performingAnimation;
    @NotNull
    protected final Random random;
    protected boolean simulationPaused;
    protected long simulationPauseEndTime;
    protected long simulationPauseStartTime;
    protected long startTime;
    protected int stepIncrement = 10;

    /**
     * Flag to indicate whether a simulation is finished.
     */
    protected volatile boolean stopSimulation;

    /* This is a list of Events at the same time instant. */
    @NotNull
    private final ArrayList<Event> eventList;
    private long finishTime;
    @NotNull
    private final ArrayList<SimulationEventListener> listenerList;

    private boolean pauseSimulation;
    /*
    * the current project simulation data model
    * */
    private final ProjectSimulation projectSimulation;
    private boolean running;
    private boolean sleeping;
    private int timeScalePct = 50;
    private static final long HALF_SECOND = 500;

    /**
     * Default constructor
     *
     * @param projectSimulation the object holding the simulation model
     */
    public Simulation(ProjectSimulation projectSimulation) {
        this.projectSimulation = projectSimulation;
        this.random = new Random();
        this.listenerList = new ArrayList<SimulationEventListener>();
        this.eventList = new ArrayList<Event>();
        eventQueue = Heap.create();
    }

    public abstract ModelSimulation getModel(String name);

    public abstract int getProcessInstanceCount(oracle.bpm.project.model.processes.Process process);
    public abstract Map<oracle.bpm.project.model.processes.Process, Integer> getProcessInstanceCountMap();

    public abstract ModelSimulation getProcessModel(oracle.bpm.project.model.processes.Process model);

    public abstract void setProcessRuntimeInfo(String name, ActivityInfo processInfo);

    public abstract ProcessInfo getProcessRuntimeInfo(String name);

    public abstract String[] getProcesses();

    @SuppressWarnings({"AbstractMethodOverridesAbstractMethod"})
    public abstract String[] getProcessNames();

    public abstract ResourceInfo getResourceInfo(Simulation simulation, ProjectSimulation projectSimulation,
                                                 SimulationResource resource);

    public long getCurrentTime() {
        return currentTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    /**
     * Pick a category using a discrete probability distribution.
     *
     * @param model the ProjectSimulation with the probabilities
     * @return an integer indicating the category chosen, -1 indicates that there are no probabilities
     */
    public int getNextCategory(ProjectSimulation model) {
        double[] categoryProbabilities = model.getCategoryProbabilities();
        int result;
        if (categoryProbabilities == null) {
            result = -1;
        } else {
            double prob = random.nextDouble();
            result = 0;
            // Walks the cumulative distribution, subtracting each probability until the draw goes
            // negative; the loop leaves result one past the chosen index, so it is decremented
            // afterwards. Example: probabilities {0.3, 0.7} and a draw of 0.5 give 0.2 after index
            // 0 and -0.5 after index 1, so category 1 is chosen.
            while (result < categoryProbabilities.length && prob >= 0) {
                prob -= categoryProbabilities[result];
                result++;
            }
            // If the probabilities sum to less than the draw, the loop runs out of entries and the
            // last category is returned. An empty array returns -1, the same value as no
            // probabilities.
            result--;
        }

        return result;
    }

    public void setPerformingAnimation(boolean performingAnimation) {
        this.performingAnimation = performingAnimation;
    }

    public boolean isPerformingAnimation() {
        return performingAnimation;
    }

    /**
     * Gets the project simulation.
     *
     * @return the current project simulation
     */
    public ProjectSimulation getProjectSimulation() {
        return projectSimulation;
    }

    @NotNull
    public Random getRandom() {
        return random;
    }

    public boolean isRunning() {
        return running;
    }

    public void setSeed(long seed) {
        this.random.setSeed(seed);
    }

    public synchronized void setSimulationPaused(boolean simulationPaused) {
        // Only a transition from paused to running wakes the waiting thread; setting the same
        // value twice never notifies.
        boolean doNotify = (!simulationPaused && this.simulationPaused);
        this.simulationPaused = simulationPaused;
        if (doNotify) {
            // the simulation was paused, but is now freed
            notify();
        }
    }

    public boolean isSimulationPaused() {
        return simulationPaused;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStepIncrement(int stepIncrement) {
        this.stepIncrement = stepIncrement;
    }

    public int getStepIncrement() {
        return stepIncrement;
    }

    /**
     * Sets the requested simulation speed, in the range [0..100].
     *
     * @param value the simulation speed request
     */
    public synchronized void setTimeScalePct(int value) {
        /*
        * in case the the simulation engine was sleeping interrupt it to avoid
        * waiting for an event that is scheduled to happen long time in future.
        * */
        if (sleeping) {
            // Wakes a timed wait in letsTimePass so that the new speed applies at once instead of
            // after the old sleep has run out.
            notify();
        }
        timeScalePct = value;
    }

    public void addEventListener(SimulationEventListener l) {
        this.listenerList.add(l);
    }


    public void capacityChanged(ModelEvent e) {
        // check if a resource has changed
        List<ActivityInfo> activities;
        // The pause state is recorded before pausing, so the simulation is resumed afterwards only
        // if it was running when the capacity changed.
        boolean wasPaused = simulationPaused;
        // Blocks until the simulation thread reaches a step boundary in checkPause, so the runtime
        // info and event queue are not changed while a step is running.
        pause();
        activities = new ArrayList<ActivityInfo>();
        if (e instanceof SimulationFlowNodeImpl) {
            SimulationFlowNodeImpl simulationActivityImpl = (SimulationFlowNodeImpl) e;
            ActivityInfo activityRuntimeInfo = (ActivityInfo) getProcessRuntimeInfo(simulationActivityImpl.getFlowNode()
                    .getProcess().getId()).getActivity(e.getId());
            activityRuntimeInfo.setCapacity(e.getCapacity());
            activities.add(activityRuntimeInfo);
        } else {
            resourceCapacityChanged(e, activities);
        }
        changeCapacity(activities, wasPaused);
    }

    public synchronized void pause() {
        // Loops until checkPause has set simulationPaused, or until the simulation has stopped;
        // without the stop check, a caller would wait forever on a finished run.
        while (!simulationPaused && !stopSimulation) {
            pauseSimulation = true;
            // Interrupts the timed sleep so that the pause request is seen without waiting for the
            // whole sleep interval.
            if (sleeping) {
                this.notify();
            }
            try {
                wait();
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    public void removeEventListener(SimulationEventListener l) {
        this.listenerList.remove(l);
    }

    public synchronized void resume() {
        this.simulationPaused = false;
        this.notify();
    }

    public void run() {
        try {
            this.running = true;
            runSimulation();
        } finally {
            // Runs even if runSimulation throws, so threads waiting in pause() or checkPause() are
            // released and finishTime is recorded.
            stopSimulation();
            this.running = false;
        }
    }

    /**
     * Stop the simulation
     */
    public synchronized void stopSimulation() {
        this.stopSimulation = true;
        // Clears the paused flag so that the loop in checkPause ends once notify wakes it, and a
        // pending pause so that checkPause does not pause the stopped run again.
        this.simulationPaused = false;
        this.pauseSimulation = false;
        this.finishTime = this.currentTime;
        this.notify();
    }

    public int getTimeScalePct() {
        return timeScalePct;
    }

    /**
     * To be implemented by the subclasses.
     * Generates the first event for all simulation activities associated to a ProjectSimulation.
     */
    protected abstract void generateFirstEvent(long step);

    protected abstract void resourceCapacityChanged(ModelEvent e, List<ActivityInfo> activities);

    /**
     * Executes the simulation.
     */
    protected abstract void runSimulation();

    /**
     * Runs the simulation based on the simultaion model and step parameters.
     *
     * @param currentTime the current time in milliseconds from the simulation started running
     * @param step        step increment
     */
    protected abstract void simulate(long currentTime, int step);

    /**
     * Returns the subprocess containing the given node.
     *
     * @param activity the activity
     * @return the group
     */
    protected static Subprocess getParentGroup(FlowNode activity) {
        return activity.getSubprocess();
    }

    /**
     * Returns the next inter-arrival time given a SimulationModel.
     *
     * @param simulationModel the process simulation model
     * @return time of the next event
     */
    protected long getNextIAT(ModelSimulation simulationModel) {
        return this.currentTime + simulationModel.getDistribution().next(this.random, this.currentTime);
    }

    /**
     * Returns the inter-arrival time for the next instance of an activity
     *
     * @param simulationActivity the activity used for the calculation
     * @return a long representing the time of the next event
     */
    protected long getNextIAT(SimulationFlowNode simulationActivity) {
        return this.currentTime + simulationActivity.getDistribution().next(this.random, this.currentTime);
    }

    /**
     * This function will be called at the end of each simulation step to determine if the simulation has been paused.
     */
    protected synchronized void checkPause() {
        // we will use this flag to determine whether we need to calculate the pause time
        boolean wasSimulationPaused = false;

        // The pauseSimulation flag indicates that we have received a but the simulation won't be truly paused until
        // we reach a step boundary - this is the next time we check.  If the flag is set, set the simulationPaused
        // and reset the flag.
        if (pauseSimulation) {
            // we should track how much time is considered paused so we can adjust the followup pages accordingly
            simulationPauseStartTime = System.currentTimeMillis() * 1000;
            this.simulationPaused = true;
            this.pauseSimulation = false;
            wasSimulationPaused = true;

            // Wakes the thread blocked in pause(), which is waiting for simulationPaused to become
            // true.
            notify();
        }

        // Stays blocked until resume(), setSimulationPaused(false) or stopSimulation() clears the
        // flag; a spurious wakeup only loops again.
        while (this.simulationPaused) {
            try {
                wait();
                // at this point, the resume() has been issued
            } catch (InterruptedException e) {
                // ignore
            }
        }

        if (wasSimulationPaused) {
            simulationPauseEndTime = System.currentTimeMillis() * 1000;
        }
    }

    /**
     * Fires an event (e.g. send to the simulation graph listener). It adds the Event to a list of all Events with the same
     * Due Time.
     *
     * @param e the new event
     */
    protected void fireEventDue(Event e) {
        if (this.performingAnimation) {
            if (!this.listenerList.isEmpty()) {
                Event last = CollectionUtils.last(this.eventList);
                // Events are batched by due time and step. When a new event starts a different
                // instant, the finished batch is sent to the listeners and cleared. The first
                // event just starts a batch.
                if (last != null && (last.getDueTime() != e.getDueTime() || last.getStep() != e.getStep())) {
                    doNotify();
                    this.eventList.clear();
                }
                this.eventList.add(e);
            }
        }
    }

    protected synchronized void letsTimePass(long sleepTime) {
        // No sleeping while a pause is pending or active, so checkPause can be reached at once.
        if (this.pauseSimulation || this.simulationPaused) {
            return;
        }
        if (sleepTime <= 1000) {
            /*
            * the simulation is fast and each step consumes a short time (msec)
            * increase the step increment to speed up the simulation as that is the
            * way the simulation engine works.
            * */
            if (sleepTime < 1000) {
                /*
                * normalize sleepTime to whole seconds (0 below one second)
                * */
                int normalSleepTime = (int) (sleepTime / 1000.0);
                /*
                * shift the value to start at 4.
                * */
                normalSleepTime = 4 + (normalSleepTime * 6);
                /*
                * calculate the corresponding step increment (used for animation).
                * */
                stepIncrement = 100 / normalSleepTime;
            } else {
                /*
                * when the duration of every step is around 1 sec use default animation
                * stepping value.
                * */
                stepIncrement = 10;
            }

        } else {
            /*
            * slow simulation (duration > 1sec) where each step takes more than one second.
            * Reduce the animated stepping by increasing the step size of the animation. This
            * allows the visual component (graphics card) enough time to paint without dropping
            * frames especially with animation speed is relatively high (hours).
            * */
            /*
            * normalize the sleeptime above one second into units of 4 seconds.
            * */
            int normalSleepTime = (int) ((sleepTime - 1000.0) / 4000.0);
            /*
            * shift the value above to start at 10 (add 10 for every 4 seconds).
            * */
            normalSleepTime = 10 + (normalSleepTime * 10);
            /*
            * calculate the corresponding step increment (used for animation).
            * */
            stepIncrement = 100 / normalSleepTime;
            try {
                sleeping = true;
                // A timed wait rather than Thread.sleep releases the monitor, so setTimeScalePct,
                // pause and stopSimulation can interrupt the sleep with notify.
                wait(sleepTime);
            } catch (InterruptedException e) {
                // ignore
            }
            sleeping = false;
        }

    }

    protected void resourceCapacityChanged(ModelEvent e, List<ActivityInfo> activities, ProcessInfo processInfo) {
        // Change the resource capacity
        if (!processInfo.containsResourceInfo(e.getId())) {
            return;
        }
        // Update the resource runtime information
        ResourceInfo resourceRuntimeInfo = (ResourceInfo) processInfo.getResourceInfo(e.getId());
        resourceRuntimeInfo.setCapacity(e.getCapacity());

        // Update all activity containing the changed resource
        for (SimulationFlowNode activityModel : getModel(processInfo.getName()).getSimulationFlowNodes()) {
            ActivityInfo activityRuntimeInfo = (ActivityInfo) processInfo.getActivity(activityModel.getId());
            if (activityRuntimeInfo.containsResourceInfo(e.getId())) {
                ((ResourceInfo) activityRuntimeInfo.getResourceInfo(e.getId())).setCapacity(e.getCapacity());
                activities.add(activityRuntimeInfo);
            }
        }
    }

    protected synchronized void terminateSimulation() {
        // Send the list of events at a particular sim date value, ending with a stop or end event
        if (this.performingAnimation) {
            if (!this.listenerList.isEmpty()) {
                Event event;
                // The closing event tells listeners whether the run was stopped or ended normally.
                // It is added to the pending batch, and that batch is sent together with it.
                if (this.stopSimulation) {
                    event = Event.createStop(getCurrentTime());
                } else {
                    event = Event.createEnd(getCurrentTime());
                }
                this.eventList.add(event);
                doNotify();
            }
        }
    }

    private void changeCapacity(List<ActivityInfo> activities, boolean wasPaused) {
        for (ActivityInfo activityRuntimeInfo : activities) {
            // activate() may return null entries; those are skipped.
            for (Token token : activityRuntimeInfo.activate()) {
                if (token != null) {
                    ModelSimulation modelSimulation = this.getModel(token.getProcessInfo().getName());

                    SimulationFlowNode simulationActivity = modelSimulation.findSimulationFlowNode(activityRuntimeInfo
                            .getName());
                    // An activity with no simulation node gets one created on the spot, so that
                    // its released tokens can still be scheduled.
                    if (simulationActivity == null) {
                        // Create a temporary one if there isn't one defined yet
                        simulationActivity = modelSimulation.createSimulationFlowNode(activityRuntimeInfo.getName());
                        try {
                            modelSimulation.addSimulationFlowNode(simulationActivity);
                        } catch (ProjectException e1) {
                            e1.printStackTrace();
                        }
                    }
                    ((SimulationFlowNodeImpl) simulationActivity).scheduleMove(this.currentTime, this.currentTime,
                            token, this.eventQueue, this.random);
                }
            }
        }

        if (!wasPaused) {
            resume();
        }
    }


    private void doNotify() {
        if (!this.listenerList.isEmpty()) {
            // Because an event handler may try to directly remove itself, we must clone the listener list
            for (SimulationEventListener listener : new ArrayList<SimulationEventListener>(this.listenerList)) {
                listener.eventDue(this.eventList);
            }
        }
    }


}
