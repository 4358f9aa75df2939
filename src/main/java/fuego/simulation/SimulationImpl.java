package fuego.simulation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.bpm.bamdata.ProcessInfo;
import oracle.bpm.project.model.processes.EndEvent;
import oracle.bpm.project.model.processes.FlowNode;
import oracle.bpm.project.model.processes.Process;
import oracle.bpm.project.model.simulation.ModelEvent;
import oracle.bpm.project.model.simulation.ModelSimulation;
import oracle.bpm.project.model.simulation.ProjectSimulation;
import oracle.bpm.project.model.simulation.SimulationFlowNode;
import oracle.bpm.project.model.simulation.SimulationResource;
import oracle.bpm.project.model.util.ModelUtils;

/**
 * Runs the processes of a project simulation. Each process creates an instance at its begin node
 * every inter-arrival time, up to its max instances when that limit is on. A token that enters a node
 * takes a place of the node's capacity and a resource, or waits for them, and the node's settings
 * schedule its move on; at an end event the token ends, and an instance ends with its last token.
 * A subprocess or call activity with inner simulation runs its inner nodes, or an instance of the
 * called process, before the token goes on.
 */
public class SimulationImpl extends Simulation {

    /**
     * Real milliseconds that one simulated minute lasts at speed 0; at speed 100 there is no wait.
     */
    private static final long MINUTE_AT_SLOWEST = 1000;

    private final Map<String, ModelSimulation> models = new LinkedHashMap<String, ModelSimulation>();
    private final Map<String, ActivityInfo> processInfos = new HashMap<String, ActivityInfo>();
    private final Map<String, ResourceInfo> resourceInfos = new HashMap<String, ResourceInfo>();
    private final Map<Process, Integer> instanceCounts = new LinkedHashMap<Process, Integer>();
    private final Map<ResourceInfo, List<ActivityInfo>> resourceUsers = new HashMap<ResourceInfo, List<ActivityInfo>>();

    public SimulationImpl(ProjectSimulation projectSimulation) {
        super(projectSimulation);
        for (ModelSimulation model : projectSimulation.getModelSimulations()) {
            models.put(model.getProcess().getId(), model);
        }
    }

    public ModelSimulation getModel(String name) {
        return models.get(name);
    }

    public int getProcessInstanceCount(Process process) {
        Integer count = instanceCounts.get(process);
        return count == null ? 0 : count;
    }

    public Map<Process, Integer> getProcessInstanceCountMap() {
        return Collections.unmodifiableMap(instanceCounts);
    }

    public ModelSimulation getProcessModel(Process model) {
        return getModel(model.getId());
    }

    public void setProcessRuntimeInfo(String name, ActivityInfo processInfo) {
        processInfos.put(name, processInfo);
    }

    public ProcessInfo getProcessRuntimeInfo(String name) {
        return processInfos.get(name);
    }

    public String[] getProcesses() {
        return models.keySet().toArray(new String[0]);
    }

    public String[] getProcessNames() {
        String[] names = new String[models.size()];
        int i = 0;
        for (ModelSimulation model : models.values()) {
            names[i++] = model.getProcess().getName();
        }
        return names;
    }

    public ResourceInfo getResourceInfo(Simulation simulation, ProjectSimulation projectSimulation,
                                        SimulationResource resource) {
        ResourceInfo resourceInfo = resourceInfos.get(resource.getId());
        if (resourceInfo == null) {
            resourceInfo = new ResourceInfo(resource.getCapacity(), resource.getCost());
            resourceInfos.put(resource.getId(), resourceInfo);
        }
        return resourceInfo;
    }

    /**
     * Nothing to do: a node's settings are read each time a token is routed.
     */
    public void childChanged(SimulationFlowNode child) {
    }

    protected void generateFirstEvent(long step) {
        for (ModelSimulation model : models.values()) {
            scheduleArrival(model);
        }
    }

    protected void resourceCapacityChanged(ModelEvent e, List<ActivityInfo> activities) {
        for (ActivityInfo processInfo : processInfos.values()) {
            resourceCapacityChanged(e, activities, processInfo);
        }
    }

    protected void runSimulation() {
        for (SimulationResource resource : getProjectSimulation().getResources()) {
            getResourceInfo(this, getProjectSimulation(), resource);
        }
        for (ModelSimulation model : models.values()) {
            createRuntimeInfo(model);
        }
        generateFirstEvent(stepIncrement);
        while (!stopSimulation && !eventQueue.isEmpty()) {
            currentTime = eventQueue.peek().getDueTime();
            simulate(currentTime, stepIncrement);
            if (performingAnimation && !eventQueue.isEmpty()) {
                long simulatedMillis = (eventQueue.peek().getDueTime() - currentTime) / 1000;
                letsTimePass(simulatedMillis * (100 - getTimeScalePct()) / 100 * MINUTE_AT_SLOWEST / 60000);
            }
            checkPause();
        }
        terminateSimulation();
        for (ModelSimulation model : models.values()) {
            model.removeListener(this);
        }
    }

    /**
     * Handles every event due at the current time, those scheduled meanwhile for that time included.
     */
    protected void simulate(long currentTime, int step) {
        while (!stopSimulation && !eventQueue.isEmpty() && eventQueue.peek().getDueTime() <= currentTime) {
            Event event = eventQueue.poll();
            event.setStep(step);
            fireEventDue(event);
            Token token = event.getToken();
            ActivityInfo processInfo = (ActivityInfo) token.getProcessInfo();
            if (event.getSource() == null) {
                // a new instance
                ModelSimulation model = getModel(processInfo.getName());
                instanceCounts.put(model.getProcess(), getProcessInstanceCount(model.getProcess()) + 1);
                if (token.getCaller() == null) {
                    scheduleArrival(model);
                }
            } else {
                leave(token, event.getSource());
            }
            if (event.getType() == Event.Type.MOVE) {
                enter(token, event.getTarget());
            } else {
                terminate(token, event.getSource());
            }
        }
    }

    private void scheduleArrival(ModelSimulation model) {
        if (!model.getUseMaxInstances() || getProcessInstanceCount(model.getProcess()) < model.getMaxInstances()) {
            long dueTime = getNextIAT(model);
            Token token = new Token(getProcessRuntimeInfo(model.getProcess().getId()), dueTime);
            eventQueue.offer(Event.createMoveEvent(token, dueTime, null, beginNode(model), null));
        }
    }

    private FlowNode beginNode(ModelSimulation model) {
        return ((SimulationFlowNodeImpl) model.getBeginFlowNode()).getFlowNode();
    }

    private ActivityInfo createRuntimeInfo(ModelSimulation model) {
        ActivityInfo processInfo = new ActivityInfo(model.getProcess().getId(), Integer.MAX_VALUE);
        for (SimulationFlowNode node : model.getSimulationFlowNodes()) {
            SimulationFlowNodeImpl nodeImpl = (SimulationFlowNodeImpl) node;
            ActivityInfo activityInfo = new ActivityInfo(node.getId(), nodeImpl.getCapacity());
            for (SimulationResource resource : nodeImpl.getAvailableResources()) {
                ResourceInfo resourceInfo = getResourceInfo(this, getProjectSimulation(), resource);
                activityInfo.addResourceInfo(resource.getId(), resourceInfo);
                processInfo.addResourceInfo(resource.getId(), resourceInfo);
                resourceUsers.computeIfAbsent(resourceInfo, r -> new ArrayList<ActivityInfo>()).add(activityInfo);
            }
            processInfo.addActivity(activityInfo);
        }
        setProcessRuntimeInfo(processInfo.getName(), processInfo);
        model.addListener(this);
        return processInfo;
    }

    private ActivityInfo activityInfo(Token token, FlowNode node) {
        return (ActivityInfo) token.getProcessInfo().getActivity(node.getId());
    }

    private void enter(Token token, FlowNode node) {
        SimulationFlowNodeImpl simulationNode = (SimulationFlowNodeImpl)
                getModel(token.getProcessInfo().getName()).findSimulationFlowNode(node.getId());
        ActivityInfo activityInfo = activityInfo(token, node);
        activityInfo.pass();
        token.setArrivalTime(currentTime);
        token.addToTrace(node.getId());
        if (node instanceof EndEvent) {
            simulationNode.scheduleTerminate(currentTime, token, eventQueue, random);
        } else if (simulationNode.getInnerSimulation() && ModelUtils.isSubprocess(node)) {
            token.pushData(simulationNode);
            eventQueue.offer(Event.createMoveEvent(token, currentTime, node, ModelUtils.getStartEvent(node), null));
        } else if (simulationNode.getInnerSimulation() && ModelUtils.isCallActivity(node)) {
            ModelSimulation called = simulationNode.getRelatedSimulationModel(this);
            if (models.putIfAbsent(called.getProcess().getId(), called) == null) {
                createRuntimeInfo(called);
            }
            token.pushData(simulationNode);
            Token calledToken = new Token(getProcessRuntimeInfo(called.getProcess().getId()), currentTime);
            calledToken.setCaller(token);
            eventQueue.offer(Event.createMoveEvent(calledToken, currentTime, null, beginNode(called), null));
        } else if (activityInfo.enter(token)) {
            simulationNode.scheduleMove(currentTime, token, eventQueue, random);
        }
    }

    /**
     * Frees the place that the token holds at the node, and its resource, which lets tokens that wait
     * for them in: at this node, then at every node that uses the resource.
     */
    private void leave(Token token, FlowNode node) {
        ActivityInfo activityInfo = activityInfo(token, node);
        ResourceInfo resource = activityInfo.leave(token);
        activate(activityInfo);
        if (resource != null) {
            for (ActivityInfo user : resourceUsers.get(resource)) {
                activate(user);
            }
        }
    }

    private void activate(ActivityInfo activityInfo) {
        for (Token waiting : activityInfo.activate()) {
            ((SimulationFlowNodeImpl) getModel(waiting.getProcessInfo().getName())
                    .findSimulationFlowNode(activityInfo.getName())).scheduleMove(currentTime, waiting, eventQueue, random);
        }
    }

    /**
     * At the end of a subprocess run with inner simulation the token goes on from the subprocess, once
     * every branch that a split sent out in it has ended; otherwise it ends, and with the instance's
     * last token the instance ends, which lets the token of a call activity go on.
     */
    private void terminate(Token token, FlowNode node) {
        boolean innerEnd = node instanceof EndEvent && node.getSubprocess() != null;
        if (innerEnd && SplitSimulationActivityImpl.Branches.arriveWithOthersPending(token)) {
            token.consume();
        } else if (innerEnd && token.peekData() instanceof SimulationFlowNodeImpl
                && ((SimulationFlowNodeImpl) token.peekData()).getFlowNode() == node.getSubprocess()) {
            ((SimulationFlowNodeImpl) token.popData()).scheduleMove(currentTime, currentTime, token, eventQueue, random);
        } else if (token.consume()) {
            ((ActivityInfo) token.getProcessInfo()).pass();
            Token caller = token.getCaller();
            if (caller != null) {
                ((SimulationFlowNodeImpl) caller.popData()).scheduleMove(currentTime, currentTime, caller, eventQueue,
                        random);
            }
        }
    }
}
