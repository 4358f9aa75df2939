/*
 * Holds the simulation settings of one process flow node and schedules how tokens leave it in a
 * discrete-event simulation. The settings include the abort, exception, send, skip and back
 * probabilities, cost, capacity, duration distribution, queue and participant policies, and
 * resources. The static create method builds the right subclass through a flow-node handler.
 * scheduleMove draws a duration from the distribution, lets an interrupting timer boundary win if
 * it is due first, and otherwise picks an outgoing flow by probability; it then offers move events
 * to a shared priority queue. For exception handlers and compensation it builds extra flows,
 * either cached dynamic ones or clones, whose probabilities come from this node's probabilities.
 * Setters for edited values notify the registered listeners, and getPanelsToShow builds a bit mask
 * that the show methods test.
 */
package fuego.simulation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Random;

import oracle.bpm.collections.CollectionUtils;
import oracle.bpm.collections.PriorityQueue;
import oracle.bpm.collections.Sequence;
import oracle.bpm.lang.FormatException;
import oracle.bpm.lang.Interval;
import oracle.bpm.lib.XPathExpression;
import oracle.bpm.project.ProjectObjectImpl;
import oracle.bpm.project.model.ProjectObject;
import oracle.bpm.project.model.ProjectObjectType;
import oracle.bpm.project.model.ProjectVisitor;
import oracle.bpm.project.model.SimulationsContainer;
import oracle.bpm.project.model.exception.ProjectException;
import oracle.bpm.project.model.features.RelatedBPMNProcessFeature;
import oracle.bpm.project.model.processes.Activity;
import oracle.bpm.project.model.processes.BoundaryEvent;
import oracle.bpm.project.model.processes.EndEvent;
import oracle.bpm.project.model.processes.EventTriggerType;
import oracle.bpm.project.model.processes.ExclusiveGateway;
import oracle.bpm.project.model.processes.FlowNode;
import oracle.bpm.project.model.processes.FlowNodeAdapter;
import oracle.bpm.project.model.processes.Gateway;
import oracle.bpm.project.model.processes.GatewayDirection;
import oracle.bpm.project.model.processes.InclusiveGateway;
import oracle.bpm.project.model.processes.ManualTask;
import oracle.bpm.project.model.processes.ParallelGateway;
import oracle.bpm.project.model.processes.Process;
import oracle.bpm.project.model.processes.SequenceFlow;
import oracle.bpm.project.model.processes.StartEvent;
import oracle.bpm.project.model.processes.Subprocess;
import oracle.bpm.project.model.processes.TimerEventDefinition;
import oracle.bpm.project.model.processes.UserTask;
import oracle.bpm.project.model.processes.activities.FirstActivityInFlowFeature;
import oracle.bpm.project.model.processes.activities.NodeAssociationFeature;
import oracle.bpm.project.model.simulation.CostType;
import oracle.bpm.project.model.simulation.Distribution;
import oracle.bpm.project.model.simulation.DistributionType;
import oracle.bpm.project.model.simulation.ModelEvent;
import oracle.bpm.project.model.simulation.ModelListener;
import oracle.bpm.project.model.simulation.ModelSimulation;
import oracle.bpm.project.model.simulation.ParticipantSelectionPolicy;
import oracle.bpm.project.model.simulation.QueuePolicy;
import oracle.bpm.project.model.simulation.SimulationFlowNode;
import oracle.bpm.project.model.simulation.SimulationResource;
import oracle.bpm.project.model.simulation.SimulationSequenceFlow;
import oracle.bpm.project.model.util.ModelUtils;
import oracle.bpm.util.CalendarRule;

import org.jetbrains.annotations.NotNull;

/**
 * Base simulation view of a flow node; the handler in create returns either this class or one of
 * its gateway or interactive subclasses, which can extend the runtime output flows through
 * addOtherTransitions.
 */
public class SimulationFlowNodeImpl extends ProjectObjectImpl implements DistributionContainer, ModelEvent, SimulationFlowNode {

    /**
     * The process-model node being simulated; its id is copied into id at construction, and every
     * routing decision below reads its flows and boundary events.
     */
    protected FlowNode flowNode;
    /**
     * Notified by the fire methods and also attached to each resource passed to addResource; a
     * listener added later is not attached to resources that are already present.
     */
    protected List<ModelListener> listeners = new ArrayList<ModelListener>();
    protected ModelSimulation modelSimulation;


    /**
     * The abort, back, exception, send and skip probabilities are only read while building
     * exception and compensation flows; abortProbability becomes the probability of the dynamic
     * flow to an end event.
     */
    private double abortProbability;
    private double backProbability;
    /**
     * When this list is non-empty, send and skip probabilities are read directly, and the
     * exception probability is not spread over the exception flows.
     */
    private List<Distribution> calculatedDistributions = new ArrayList<Distribution>();
    private CalendarRule calendarRule;
    /**
     * Default of one; the handler raises it to 100 for nodes routed through handleCommon.
     */
    private int capacity = 1;
    private double cost = 0.0d;
    private CostType costType = CostType.FIXED_BASE_COST;
    private Distribution distribution;
    /**
     * Keyed by target node id, so each dynamic flow is created once and the same object is reused;
     * this matters because simulation probabilities are stored per flow object.
     */
    private Map<String, SequenceFlow> dynamicTransitions = new HashMap<String, SequenceFlow>();
    private double exceptionProbability;
    private String id;
    private boolean innerSimulation = false;
    private ParticipantSelectionPolicy participantSelectionPolicy = ParticipantSelectionPolicy.MINIMUM_COST;
    private QueuePolicy queuePolicy = QueuePolicy.FIFO;
    /**
     * Takes capacity's value at field initialisation, which is 1, and does not follow later
     * setCapacity calls.
     */
    private int queueWarningLevel = capacity;
    private ModelSimulation relatedSimulationModel;
    private String relatedSimulationModelName;
    private List<SimulationResource> resources = new ArrayList<SimulationResource>();

    /**
     * Null until the first call to getValidForSimulationRuntimeOutputTransitions, then cached for
     * the life of this object; no code here clears it.
     */
    private List<SequenceFlow> runtimeOutputTransitions;

    private double sendProbability;
    private double skipProbability;

    private boolean useOrgResources = false;

    /**
     * Each flag is a distinct power of two, so adding different flags gives the same mask as a
     * bitwise OR.
     */
    protected static final int SHOW_DURATION = 1;
    protected static final int SHOW_RESOURCES = 2;
    protected static final int SHOW_COST = 4;
    protected static final int SHOW_QUEUE_INFO = 8;
    protected static final int SHOW_TRANSITIONS = 16;
    protected static final int SHOW_INNER_ACT = 32;        //Inner Activities
    protected static final int SHOW_INNER_PROCESS = 64;
    protected static final int SHOW_COPIES_INFO = 128;
    protected static final int SHOW_THREADS = 256;
    protected static final int SHOW_INSTANCE_CREATION = 512;
    protected static final int SHOW_NONE = 0;

    /**
     * Protected; instances are normally obtained through create, which picks the subclass for the
     * node kind.
     */
    protected SimulationFlowNodeImpl(FlowNode node) {
        super(node.getProject());
        this.flowNode = node;
        setId(node.getId());
    }

    /**
     * ModelUtils dispatches the node to the handler method that matches its kind; that method
     * stores the built instance, which is returned as is.
     */
    public static SimulationFlowNodeImpl create(FlowNode modelNode, ModelSimulation simulationModel) {
        SimulationFlowNodeHandler flowNodeHandler = new SimulationFlowNodeHandler(simulationModel);
        ModelUtils.handleFlowNode(modelNode, flowNodeHandler);
        return flowNodeHandler.getSimulationActivity();
    }

    /**
     * Collects this node's exception flows, then walks up the enclosing subprocesses. The
     * recursive calls also spread probabilities over their partial lists, but the outer call runs
     * last, so each flow ends with exceptionProbability divided by the full count. For example,
     * with two local flows and one inherited flow, the inner call first sets 0.3/1 and the outer
     * call resets all three to 0.1.
     */
    public static List<SequenceFlow> findExceptionOutputTransitions(FlowNode node, SimulationFlowNodeImpl simulationActivityInfo) {
        List<SequenceFlow> outputTransitions = new ArrayList<SequenceFlow>();
        for (SequenceFlow transition : node.getOutgoingSequenceFlows()) {
            if (transition.isExceptionFlow()) {
                outputTransitions.add(transition);
            }
        }
        // Stops climbing when this node is inside a compensation level but its subprocess is not,
        // so exception flows outside the compensation scope are not inherited.
        if (node.getSubprocess() != null && !(ModelUtils.isInCompensateLevel(node) && !ModelUtils.isInCompensateLevel(node.getSubprocess()))) {
            outputTransitions.addAll(findExceptionOutputTransitions(node.getSubprocess(), simulationActivityInfo));
        }

        // Probabilities are set on the simulation info of the node passed as
        // simulationActivityInfo, which may differ from node when called for a compensation
        // caller.
        simulationActivityInfo.assignProbabilityToExceptionTransitions(outputTransitions);

        return outputTransitions;
    }

    public void setFlowNode(FlowNode activity) {
        this.flowNode = activity;
    }

    public FlowNode getFlowNode() {
        return flowNode;
    }

    /**
     * Builds a fresh normal distribution on each call; getDistribution stores the first one it
     * obtains.
     */
    public AbstractDistribution getDefaultDistribution() {
        return AbstractDistribution.create(DistributionType.NORMAL);
    }

    /**
     * Hook that is empty here; it runs once, when the runtime output cache is first built, so
     * later changes by an override are not picked up.
     */
    public void addOtherTransitions(List<SequenceFlow> list) {
    }

    /**
     * Chooses the editor panels by node kind, checked in this order: subprocess, interactive, call
     * activity, start event, gateway, and everything else. For example, an interactive task gives
     * 2+16+8+4+1 = 31, and a start event gives 512. No branch here includes SHOW_COPIES_INFO.
     */
    public int getPanelsToShow() {
        int panelsToShow;
        // When inner simulation is enabled the subprocess is simulated by its inner activities, so
        // only the inner panel is offered.
        if (ModelUtils.isSubprocess(flowNode))
            if (getInnerSimulation()) {
                panelsToShow = SHOW_INNER_ACT;
            } else {
                panelsToShow =
                        SHOW_RESOURCES + SHOW_TRANSITIONS + SHOW_QUEUE_INFO + SHOW_COST + SHOW_DURATION + SHOW_INNER_ACT;
            }
        else if (ModelUtils.isAnyInteractive(flowNode)) {
            panelsToShow =
                    SHOW_RESOURCES + SHOW_TRANSITIONS + SHOW_QUEUE_INFO + SHOW_COST + SHOW_DURATION;
        } else if (ModelUtils.isCallActivity(flowNode)) {
            // A call activity with inner simulation gets its timing from the called process, so
            // the queue, cost and duration panels are left out.
            if (getInnerSimulation()) {
                panelsToShow = SHOW_INNER_PROCESS + SHOW_TRANSITIONS;
            } else {
                panelsToShow =
                        SHOW_INNER_PROCESS + SHOW_TRANSITIONS + SHOW_QUEUE_INFO + SHOW_COST + SHOW_DURATION;
            }
        } else if (ModelUtils.isStartEvent(flowNode))
            panelsToShow = SHOW_INSTANCE_CREATION;
        else {
            // Gateways only route tokens, so only the transitions panel applies.
            if (!flowNode.isGateway()) {
                panelsToShow =
                        SHOW_TRANSITIONS + SHOW_QUEUE_INFO + SHOW_COST + SHOW_DURATION + SHOW_THREADS;
            } else {
                panelsToShow = SHOW_TRANSITIONS;
            }
        }

        return panelsToShow;
    }

    public void setAbortProbability(double abortProbability) {
        this.abortProbability = abortProbability;
    }

    /**
     * The String overloads parse with Double.valueOf and throw NumberFormatException on malformed
     * text; the probability setters, unlike the cost setters, notify no listeners.
     */
    public void setAbortProbability(String prob) {
        setAbortProbability(Double.valueOf(prob));
    }

    public void setSkipProbability(String prob) {
        setSkipProbability(Double.valueOf(prob));
    }

    public void setSkipProbability(double skipProbability) {
        this.skipProbability = skipProbability;
    }

    public void setSendProbability(String prob) {
        setSendProbability(Double.valueOf(prob));
    }

    public void setSendProbability(double sendProbability) {
        this.sendProbability = sendProbability;
    }

    public void setBackProbability(String prob) {
        setBackProbability(Double.valueOf(prob));
    }

    public void setBackProbability(double backProbability) {
        this.backProbability = backProbability;
    }

    public double getAbortProbability() {
        return abortProbability;
    }

    public void setCostType(CostType costType) {
        this.costType = costType;
    }

    /**
     * The text must match a CostType constant name exactly, or valueOf throws
     * IllegalArgumentException.
     */
    public void setActivityCostType(String activityCostType) {
        setCostType(CostType.valueOf(activityCostType));
    }

    public CostType getActivityCostType() {
        return costType;
    }

    /**
     * Returns the live list; entries added to it directly skip the duplicate check and listener
     * wiring done in addResource.
     */
    public List<SimulationResource> getAvailableResources() {
        return resources;
    }

    public void setCalendarRule(CalendarRule calendarRule) {
        this.calendarRule = calendarRule;
    }

    public CalendarRule getCalendarRule() {
        return calendarRule;
    }

    /**
     * Sends capacityChanged rather than childChanged, so listeners can react to capacity on its
     * own.
     */
    public void setCapacity(int capacity) {
        this.capacity = capacity;
        fireCapacityChangedEvent();
    }

    public void setCapacity(String capacity) {
        setCapacity(Integer.parseInt(capacity));
    }

    public int getCapacity() {
        return capacity;
    }

    /**
     * Returns "Activity" for every node kind built as this class, including events.
     */
    public String getClassName() {
        return "Activity";
    }

    public void setCost(double costValue) {
        cost = costValue;
        fireObjectChangedEvent();
    }

    public void setCost(String value) {
        setCost(Double.valueOf(value));
    }

    public double getCost() {
        return cost;
    }

    public void setDistribution(Distribution distrib) {
        distribution = distrib;
        fireObjectChangedEvent();
    }

    /**
     * A missing distribution is replaced by the normal default and stored, so later calls return
     * the same object.
     */
    public Distribution getDistribution() {
        if (distribution == null) {
            distribution = getDefaultDistribution();
        }
        return distribution;
    }

    public void setExceptionProbability(String prob) {
        setExceptionProbability(Double.valueOf(prob));
    }

    public void setExceptionProbability(double exceptionProbability) {
        this.exceptionProbability = exceptionProbability;
    }

    public double getExceptionProbability() {
        return exceptionProbability;
    }

    public void setInnerSimulation(boolean innerSimulation) {
        this.innerSimulation = innerSimulation;
    }

    /**
     * Boolean.valueOf is true only for "true", ignoring case; any other text, including null,
     * gives false. Like the String form of setUseOrgResources, it fires no event.
     */
    public void setInnerSimulation(String innerSimulation) {
        this.innerSimulation = Boolean.valueOf(innerSimulation);
    }

    public boolean getInnerSimulation() {
        return innerSimulation;
    }

    public void setParticipantSelectionPolicy(ParticipantSelectionPolicy policy) {
        this.participantSelectionPolicy = policy;
        fireObjectChangedEvent();
    }

    public void setParticipantSelectionPolicy(String policy) {
        setParticipantSelectionPolicy(ParticipantSelectionPolicy.valueOf(policy));
    }

    public ParticipantSelectionPolicy getParticipantSelectionPolicy() {
        return participantSelectionPolicy;
    }

    public void setQueuePolicy(String policy) {
        setQueuePolicy(QueuePolicy.valueOf(policy));
    }

    public void setQueuePolicy(QueuePolicy queuePolicy) {
        this.queuePolicy = queuePolicy;
    }

    public QueuePolicy getQueuePolicy() {
        return queuePolicy;
    }

    public void setQueueWarningLevel(String queueWarningLevel) {
        setQueueWarningLevel(Integer.valueOf(queueWarningLevel));
    }

    public void setQueueWarningLevel(int queueWarningLevel) {
        this.queueWarningLevel = queueWarningLevel;
        fireObjectChangedEvent();
    }

    public int getQueueWarningLevel() {
        return queueWarningLevel;
    }

    /**
     * Keeps the stored name in step with the model; passing null clears both.
     */
    public void setRelatedSimulationModel(ModelSimulation simulationModel) {
        this.relatedSimulationModel = simulationModel;
        relatedSimulationModelName = simulationModel != null ? simulationModel.getId() : null;
    }

    /**
     * Resolves the simulation model of the called process in three steps. First it takes the model
     * the running simulation already holds for that process. Failing that, it uses the cached
     * model. If there is none and inner simulation is on, it takes the first model the project has
     * for that process and caches it. The node must carry RelatedBPMNProcessFeature.
     */
    public ModelSimulation getRelatedSimulationModel(Simulation simulation) {

        Process relatedProcess =
                ((RelatedBPMNProcessFeature) getFlowNode().getFeature(RelatedBPMNProcessFeature.class)).getRelatedProcess(getFlowNode().getProject());

        ModelSimulation simulationModel = simulation.getProcessModel(relatedProcess);
        if (simulationModel != null)
            return simulationModel;


        SimulationsContainer simulationsContainer = relatedProcess.getProject().getSimulations();

        // Only fills the cache when it is empty, so a model set explicitly through
        // setRelatedSimulationModel is kept.
        if (relatedSimulationModel == null && getInnerSimulation()) {
            Sequence<ModelSimulation> models = simulationsContainer.getModelSimulationsByProcess(relatedProcess);
            if (!models.isEmpty())
                relatedSimulationModel = models.iterator().next();
        }


        return relatedSimulationModel;
    }

    public void setRelatedSimulationModelName(String simulationModelName) {
        this.relatedSimulationModelName = simulationModelName;
    }

    /**
     * Falls back to the id of the related model the first time and stores it; a name that is set
     * explicitly is returned unchanged.
     */
    public String getRelatedSimulationModelName() {
        if (relatedSimulationModelName == null) {
            relatedSimulationModelName = relatedSimulationModel != null ? relatedSimulationModel.getId() : null;
        }
        return relatedSimulationModelName;

    }

    public void setUseOrgResources(String useOrgResources) {
        this.useOrgResources = Boolean.valueOf(useOrgResources);
    }

    public void setUseOrgResources(boolean value) {
        this.useOrgResources = value;
        fireObjectChangedEvent();
    }

    public boolean getUseOrgResources() {
        return useOrgResources;
    }

    /**
     * The compensation lookup runs on every call, before the cache check, because it pops data
     * from the token. Each call therefore consumes that data when this node ends a compensation
     * level, and callers should ask once per move.
     */
    public Collection<SequenceFlow> getValidForSimulationRuntimeOutputTransitions(Token token) {
        List<SequenceFlow> backFromCompensate = findBackFromCompensationOutputTransitions(token);

        // The cache holds the valid outgoing flows, the valid boundary-event flows for activities
        // (found with the true argument), and any flows added by subclasses.
        if (runtimeOutputTransitions == null) {
            runtimeOutputTransitions = new ArrayList<SequenceFlow>();
            runtimeOutputTransitions.addAll(SimulationUtils.findValidForSimulationOutputTransitions(flowNode));
            if (flowNode.isActivity()) {
                Activity activity = flowNode.asAnyNode(Activity.class);
                runtimeOutputTransitions.addAll(SimulationUtils.findValidBoundaryEventsSeqFlows(activity, true));
            }
            addOtherTransitions(runtimeOutputTransitions);
        }
        // Compensation flows depend on the token, so they are concatenated per call and never
        // stored in the cache.
        if (backFromCompensate.isEmpty())
            return runtimeOutputTransitions;
        else
            return CollectionUtils.concat(runtimeOutputTransitions, backFromCompensate);
    }


    /**
     * A resource already present, as judged by equals, is ignored. Each new resource must be a
     * SimulationResourceImpl so that the current listeners can be attached to it.
     */
    public void addResource(SimulationResource resource) {
        if (!getAvailableResources().contains(resource)) {
            getAvailableResources().add(resource);
            for (ModelListener listener : listeners) {
                ((SimulationResourceImpl) resource).addListener(listener);
            }
        }
    }

    public void clearResources() {
        resources.clear();
    }

    /**
     * The completion time is currentTime plus a duration drawn from the distribution;
     * Long.MAX_VALUE passes through unchanged.
     */
    public void scheduleMove(long currentTime, Token token, PriorityQueue<Event> eventQueue, Random random) {
        long eventTime = getNextIPT(token, currentTime, random);
        scheduleMove(eventTime, currentTime, token, eventQueue, random);
    }

    /**
     * Routing first asks whether an interrupting timer fires before the activity ends, measured
     * from the token's arrival. For example, with arrival 0, eventTime 500 and a timer due in 300,
     * the timer flow wins; with the timer due in 600 the normal probabilistic choice is made.
     */
    public void scheduleMove(long eventTime, long currentTime, Token token, PriorityQueue<Event> eventQueue,
                             Random random) {
        SequenceFlow sequenceFlow =
                chooseInterruptingTimerSequenceFlow(currentTime, eventTime - token.getArrivalTime());
        if (sequenceFlow == null)
            sequenceFlow = chooseSequenceFlow(currentTime, token, random);


        // A flow leaving a due (timer) boundary replaces the drawn completion time with
        // currentTime plus the timer interval in microseconds, and restarts the token's arrival
        // clock.
        if (ModelUtils.isDueSequenceFlow(sequenceFlow)) {
            eventTime =
                    currentTime + getDueInterval(currentTime, sequenceFlow.getSource().asAnyNode(BoundaryEvent.class)).getTotalMicroseconds();
            token.setArrivalTime(currentTime);
        }

        FlowNode target = sequenceFlow.getTarget();
        FlowNode act;
        // A link event is not a real stop; the move goes straight to the node it is associated
        // with, while the event still records the original sequence flow.
        if (ModelUtils.isLink(target)) {
            oracle.bpm.project.model.processes.Event event =
                    target.asAnyNode(oracle.bpm.project.model.processes.Event.class);
            NodeAssociationFeature feature = (NodeAssociationFeature) event.getFeature(NodeAssociationFeature.class);
            act = feature.getAssociatedNode();
        } else
            act = sequenceFlow.getTarget();

        // The main move is queued first, using eventTime as adjusted above; the non-interrupting
        // timer and boundary moves are then scheduled against that same time.
        eventQueue.offer(Event.createMoveEvent(token, eventTime, getFlowNode(), act, sequenceFlow));
        if (getFlowNode().isActivity()) {
            scheduleMoveFromNonInterruptingTimers(getFlowNode().asAnyNode(Activity.class), eventTime, currentTime, token, eventQueue,
                    random);
            scheduleMoveFromNonInterruptingBoundaryEvents(getFlowNode().asAnyNode(Activity.class), eventTime, currentTime, token,
                    eventQueue, random);
        }
    }

    /**
     * Termination happens at currentTime with no duration drawn.
     */
    public void scheduleTerminate(long currentTime, Token token, PriorityQueue<Event> eventQueue, Random random) {
        eventQueue.offer(Event.createTerminateEvent(token, currentTime, getFlowNode()));
    }

    public ModelSimulation getModelSimulation() {
        return modelSimulation;
    }

    public void setModelSimulation(ModelSimulation modelSimulation) {
        this.modelSimulation = modelSimulation;
    }

    public void setId(String activityId) {
        this.id = activityId;
    }

    /**
     * The cast selects the visitor overload for simulation flow nodes.
     */
    public void visit(ProjectVisitor visitor) throws ProjectException {
        visitor.visit((SimulationFlowNode) this);
    }

    public String getId() {
        return id;
    }

    public @NotNull ProjectObjectType getProjectObjectType() {
        return ProjectObjectType.SIMULATION_ACTIVITY;
    }

    public ProjectObject getParentObject() {
        return modelSimulation;
    }

    /**
     * Intentionally empty; replacing a simulation node has no effect here.
     */
    public void replace(ProjectObject newObject) throws ProjectException {
    }

    /**
     * Each show method tests one bit of the mask from getPanelsToShow, so a subclass that
     * overrides that method changes all of them at once.
     */
    public boolean showCopiesInfo() {
        return (getPanelsToShow() & SHOW_COPIES_INFO) != 0;
    }

    public boolean showCost() {
        return (getPanelsToShow() & SHOW_COST) != 0;
    }

    public boolean showDuration() {
        return (getPanelsToShow() & SHOW_DURATION) != 0;
    }

    public boolean showInstanceCreation() {
        return (getPanelsToShow() & SHOW_INSTANCE_CREATION) != 0;
    }

    public boolean showInnerAct() {
        return (getPanelsToShow() & SHOW_INNER_ACT) != 0;
    }

    public boolean showInnerProcess() {
        return (getPanelsToShow() & SHOW_INNER_PROCESS) != 0;
    }

    public boolean showQueueInfo() {
        return (getPanelsToShow() & SHOW_QUEUE_INFO) != 0;
    }

    public boolean showResources() {
        return (getPanelsToShow() & SHOW_RESOURCES) != 0;
    }

    public boolean showThreads() {
        return (getPanelsToShow() & SHOW_THREADS) != 0;
    }

    public boolean showTransitions() {
        return (getPanelsToShow() & SHOW_TRANSITIONS) != 0;
    }

    /**
     * Duplicates are allowed; removeListener removes one occurrence per call.
     */
    public void addListener(ModelListener listener) {
        listeners.add(listener);
    }

    public double getSkipProbability() {
        return skipProbability;
    }

    public double getSendProbability() {
        return sendProbability;
    }

    public double getBackProbability() {
        return backProbability;
    }

    public void removeListener(ModelListener listener) {
        listeners.remove(listener);
    }

    /**
     * Changes to calculated distributions go through the project event support, not through the
     * listeners list.
     */
    public void addCalculatedDistribution(Distribution calculatedDistribution) {
        calculatedDistributions.add(calculatedDistribution);
        events().objectChanged("calculatedDistribution", null, calculatedDistribution);
    }

    public void removeCalculatedDistribution(Distribution calculatedDistribution) {
        if (calculatedDistributions.remove(calculatedDistribution))
            events().objectChanged("calculatedDistribution", calculatedDistribution, null);
    }

    /**
     * Returns the first calculated distribution of the requested type. Otherwise it returns the
     * distribution field directly, without the lazy default of getDistribution, so the result can
     * be null.
     */
    public Distribution getCalculatedDistributionForType(DistributionType distributionType) {
        for (Distribution otherDistribution : calculatedDistributions) {
            if (otherDistribution.getType().equals(distributionType)) {
                return otherDistribution;
            }
        }

        return distribution;
    }

    /**
     * Builds a new array on each call; it has length zero when there are none and is never null.
     */
    public Distribution[] getCalculatedDistributions() {
        return calculatedDistributions.toArray(new Distribution[calculatedDistributions.size()]);
    }

    /**
     * Falls back to defaultValue when no simulation info is found for the flow, for example when
     * no model simulation is set.
     */
    protected double getTransitionProbability(SequenceFlow transition, double defaultValue) {
        SimulationSequenceFlow sequenceFlowInfo = asSimulationTransition(transition);
        return sequenceFlowInfo == null ? defaultValue : sequenceFlowInfo.getProbability();
    }

    /**
     * Creates a flow from this node to the target in the process on first use, and reuses it
     * afterwards from the map.
     */
    protected SequenceFlow getDynamicTransition(String targetActivityId) {
        SequenceFlow transition = dynamicTransitions.get(targetActivityId);
        if (transition == null) {
            Process process = getFlowNode().getProcess();
            transition = process.createSequenceFlow(getFlowNode(), process.findNode(targetActivityId));
            dynamicTransitions.put(targetActivityId, transition);
        }

        return transition;
    }


    /**
     * Returns Long.MAX_VALUE as a "never" marker unchanged, because adding currentTime to it would
     * overflow into a negative time.
     */
    protected long getNextIPT(Token token, long currentTime, Random random) {
        long interval = getDistribution().next(random, currentTime);

        if (interval == Long.MAX_VALUE)
            return Long.MAX_VALUE;

        return currentTime + interval;
    }

    protected Subprocess getParentGroup() {
        return Simulation.getParentGroup(getFlowNode());
    }

    /**
     * Non-timer boundaries are never due and give Long.MAX_VALUE. For a timer, the flow's own
     * interval is used when it is set to use one; otherwise the cycle expression of the timer
     * definition is parsed.
     */
    protected @NotNull Interval getDueInterval(long currentTime, @NotNull BoundaryEvent boundaryEvent) {
        Interval dueInterval = Interval.valueOf(Long.MAX_VALUE);
        if (boundaryEvent.getEventTriggerType() == EventTriggerType.TIMER) {
            TimerEventDefinition timerDef =
                    (TimerEventDefinition) boundaryEvent.getEventDefinition().as(TimerEventDefinition.class);
            SimulationSequenceFlow simulationSequenceFlow =
                    SimulationUtils.getSimulationSequenceFlowFor(modelSimulation, boundaryEvent);
            if (simulationSequenceFlow != null) {
                if (simulationSequenceFlow.usesInterval())
                    dueInterval = simulationSequenceFlow.getDueInterval();
                else {
                    dueInterval = getIntervalFromTimerDef(timerDef);
                }
            } else {
                // When no simulation flow info exists, a note is printed to standard output and
                // the timer definition is used instead.
                System.out.println("Simulation SequenceFlow information not found.");
                dueInterval = getIntervalFromTimerDef(timerDef);
            }
        }
        return dueInterval;
    }

    protected SequenceFlow chooseInterruptingTimerSequenceFlow(long currentTime, long activityTime) {
        return chooseTimerSequenceFlow(currentTime, activityTime, true);
    }

    protected SequenceFlow chooseNonInterruptingTimerSequenceFlow(long currentTime, long activityTime) {
        return chooseTimerSequenceFlow(currentTime, activityTime, false);
    }

    /**
     * Finds the timer boundary with the earliest due interval; because the comparison uses <=, a
     * tie goes to the later boundary. It returns that boundary's first outgoing flow only if the
     * timer fires strictly before activityTime. For example, with timers of 300 and 200 and
     * activityTime 250 the 200 timer wins; with activityTime 200 the result is null.
     */
    protected SequenceFlow chooseTimerSequenceFlow(long currentTime, long activityTime, boolean interrupting) {
        List<BoundaryEvent> timerBoundaries = SimulationUtils.findTimerBoundaries(flowNode, interrupting);
        SequenceFlow result = null;
        if (!timerBoundaries.isEmpty()) {
            BoundaryEvent boundaryEvent = timerBoundaries.get(0);

            result = CollectionUtils.first(boundaryEvent.getOutgoingSequenceFlows());
            Interval due = getDueInterval(currentTime, boundaryEvent);

            for (BoundaryEvent timerBoundary : timerBoundaries) {
                Interval currentDue = getDueInterval(currentTime, timerBoundary);
                if (currentDue.compareTo(due) <= 0) {
                    result = CollectionUtils.first(timerBoundary.getOutgoingSequenceFlows());
                    due = currentDue;
                }
            }

            // If the activity finishes first, or at the same moment, no timer fires.
            if (Interval.valueOf(activityTime).compareTo(due) <= 0)
                result = null;

        }
        return result;
    }

    /**
     * Unlike chooseTimerSequenceFlow, this keeps every timer strictly due before activityTime,
     * since several non-interrupting timers can each fire during one activity.
     */
    protected @NotNull List<SequenceFlow> chooseAllTimerSequenceFlows(long currentTime, long activityTime, boolean interrupting) {
        List<BoundaryEvent> timerBoundaries = SimulationUtils.findTimerBoundaries(flowNode, interrupting);
        List<SequenceFlow> result = new ArrayList<SequenceFlow>();
        if (!timerBoundaries.isEmpty()) {
            Interval activityDue = Interval.valueOf(activityTime);

            for (BoundaryEvent timerBoundary : timerBoundaries) {
                Interval currentDue = getDueInterval(currentTime, timerBoundary);
                if (activityDue.compareTo(currentDue) > 0) {
                    result.add(CollectionUtils.first(timerBoundary.getOutgoingSequenceFlows()));
                }
            }
        }
        return result;
    }

    /**
     * Picks a flow by subtracting probabilities from one uniform draw until the remainder goes
     * negative. For example, with three flows without info each defaults to 1/3; a draw of 0.5
     * leaves 0.167 after the first and -0.167 after the second, so the second flow is chosen.
     */
    protected SequenceFlow chooseSequenceFlow(long currentTime, Token token, Random random) {
        double prob = random.nextDouble();
        Collection<SequenceFlow> list = getValidForSimulationRuntimeOutputTransitions(token);
        int size = list.size();
        double defaultProb = 1d / size;
        SequenceFlow last = null;
        for (SequenceFlow transition : list) {
            prob -= getTransitionProbability(transition, defaultProb);
            if (prob < 0)
                return transition;
            last = transition;
        }
        // Reached only when the probabilities sum to no more than the draw. Passing Long.MAX_VALUE
        // makes any timer with a finite due interval eligible. Interrupting timers are tried
        // first, then non-interrupting ones, then the last flow in the list. With an empty list
        // and no timer, null is returned.
        SequenceFlow dueTransition = chooseInterruptingTimerSequenceFlow(currentTime, Long.MAX_VALUE);
        if (dueTransition == null) {
            dueTransition = chooseNonInterruptingTimerSequenceFlow(currentTime, Long.MAX_VALUE);
        }
        return dueTransition != null ? dueTransition : last;
    }


    /**
     * Applies only to an exception-handler node with no outgoing flows. It clones the flows that
     * leave the subprocess enclosing the activity that threw, scaled to the send probability.
     * Without calculated distributions, that probability is 1 - abort - exception; for example, 1
     * - 0.1 - 0.2 = 0.7.
     */
    private static List<SequenceFlow> findSendFromExceptionOutputTransitions(ModelSimulation modelSimulation, FlowNode activity,
                                                                             SimulationFlowNodeImpl simulationActivityInfo) {
        if (ModelUtils.isInExceptionHandlerLevel(activity) && ModelUtils.getOutgoingSequenceFlows(activity).isEmpty()) {
            FlowNode targetNode = findActivityThatThrewException(activity);
            Subprocess parent = Simulation.getParentGroup(targetNode);
            List<SequenceFlow> outputTransitions = SimulationUtils.findValidForSimulationOutputTransitions(parent);
            double sendProbability;
            if (simulationActivityInfo.getCalculatedDistributions() != null && simulationActivityInfo.getCalculatedDistributions().length > 0) {
                sendProbability = simulationActivityInfo.getSendProbability();
            } else {
                sendProbability =
                        1 - simulationActivityInfo.getAbortProbability() - simulationActivityInfo.getExceptionProbability();
            }
            return buildCloneTransitionsFromExceptionToOutputs(modelSimulation, activity, outputTransitions, sendProbability);
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Rescales the probabilities so the clones keep their ratios but sum to sendProbability. For
     * example, with originals 0.6 and 0.2 (sum 0.8) and a target of 0.4, the scale is 0.5 and the
     * clones get 0.3 and 0.1. Clones are new flows between the same endpoints, so the originals
     * keep their own probabilities.
     */
    private static List<SequenceFlow> buildCloneTransitionsFromExceptionToOutputs(ModelSimulation model, FlowNode activity,
                                                                           List<SequenceFlow> outputTransitions, double sendProbability) {

        List<SequenceFlow> clonedOutputTransitions = new ArrayList<SequenceFlow>();
        double sum = 0;
        for (SequenceFlow outputTransition : outputTransitions) {
            SimulationSequenceFlow info = model.asSimulationSequenceFlow(outputTransition);
            sum += info.getProbability();
        }
        double scale = sendProbability / sum;

        for (SequenceFlow outputTransition : outputTransitions) {
            SimulationSequenceFlow info = model.asSimulationSequenceFlow(outputTransition);
            Process process = activity.getProcess();
            SequenceFlow cloneTransition =
                    process.createSequenceFlow(outputTransition.getSource(), outputTransition.getTarget());
            model.asSimulationSequenceFlow(cloneTransition).setProbability(info.getProbability() * scale);
            clonedOutputTransitions.add(cloneTransition);
        }
        return clonedOutputTransitions;
    }

    /**
     * Same as the send case, except that the flows cloned are those leaving the activity that
     * threw, so the token skips past it instead of leaving its subprocess.
     */
    private static List<SequenceFlow> findSkipFromExceptionOutputTransitions(ModelSimulation modelSimulation, FlowNode activity,
                                                                             SimulationFlowNodeImpl simulationActivityInfo) {
        if (ModelUtils.isInExceptionHandlerLevel(activity) && ModelUtils.getOutgoingSequenceFlows(activity).isEmpty()) {
            FlowNode targetNode = findActivityThatThrewException(activity);
            List<SequenceFlow> outputTransitions = SimulationUtils.findValidForSimulationOutputTransitions(targetNode);
            double skipProbability;
            if (simulationActivityInfo.getCalculatedDistributions() != null && simulationActivityInfo.getCalculatedDistributions().length > 0) {
                skipProbability = simulationActivityInfo.getSkipProbability();
            } else {
                skipProbability =
                        1 - simulationActivityInfo.getAbortProbability() - simulationActivityInfo.getExceptionProbability();
            }
            return buildCloneTransitionsFromExceptionToOutputs(modelSimulation, activity, outputTransitions, skipProbability);
        } else {
            return Collections.emptyList();
        }
    }


    /**
     * Adds the cached dynamic flow from the handler back to the activity that threw, so that
     * activity runs again; no probability is set here.
     */
    private static List<SequenceFlow> findBackFromExceptionOutputTransitions(FlowNode activity, SimulationFlowNodeImpl simulationActivityInfo) {
        List<SequenceFlow> backTransitions = new ArrayList<SequenceFlow>();
        if (ModelUtils.isInExceptionHandlerLevel(activity) && ModelUtils.getOutgoingSequenceFlows(activity).isEmpty()) {
            FlowNode targetNode = findActivityThatThrewException(activity);
            backTransitions.add(simulationActivityInfo.getDynamicTransition(targetNode.getId()));
        }
        return backTransitions;
    }

    /**
     * The value of FirstActivityInFlowFeature is used as the id to look up in the handler's
     * process.
     */
    private static FlowNode findActivityThatThrewException(FlowNode activity) {
        FirstActivityInFlowFeature feature = (FirstActivityInFlowFeature) activity.getFeature(FirstActivityInFlowFeature.class);
        return activity.getProcess().findActivity(feature.getValue());
    }

    /**
     * Each non-interrupting timer that fires before the activity ends spawns a new token derived
     * from this one, moved at currentTime plus the timer interval. The original token keeps its
     * own move event, though its arrival time is reset to currentTime.
     */
    private void scheduleMoveFromNonInterruptingTimers(Activity activity, long eventTime, long currentTime, Token token,
                                                       PriorityQueue<Event> eventQueue, Random random) {
        List<SequenceFlow> sequenceFlows =
                chooseAllTimerSequenceFlows(currentTime, eventTime - token.getArrivalTime(), false);

        if (!sequenceFlows.isEmpty()) {
            for (SequenceFlow sequenceFlow : sequenceFlows) {
                eventTime =
                        currentTime + getDueInterval(currentTime, sequenceFlow.getSource().asAnyNode(BoundaryEvent.class)).getTotalMicroseconds();
                token.setArrivalTime(currentTime);

                Token newToken = Token.create(token, eventTime, false);

                Event event =
                        Event.createMoveEvent(newToken, eventTime, activity, sequenceFlow.getTarget(), sequenceFlow);
                eventQueue.offer(event);
            }
        }
    }

    /**
     * Returns Long.MAX_VALUE, meaning never due, when there is no cycle expression or it fails to
     * parse.
     */
    private Interval getIntervalFromTimerDef(TimerEventDefinition timerDef) {
        Interval dueInterval = Interval.valueOf(Long.MAX_VALUE);
        if (timerDef.getTimeCycleExpression() != null) {
            try {
                dueInterval = Interval.valueOf(XPathExpression.fromXPathLiteral(timerDef.getTimeCycleExpression().getExpressionValue()));
            } catch (FormatException e) {
                //nothing happens
            }
        }
        return dueInterval;
    }

    /**
     * Each non-interrupting non-timer boundary flow fires independently, by its own draw; it is
     * scheduled when the draw is at most the flow's probability, with a default of 0 when no info
     * exists. A scheduled move happens immediately, at currentTime, with a token derived from the
     * current one.
     */
    private void scheduleMoveFromNonInterruptingBoundaryEvents(Activity activity, long eventTime, long currentTime,
                                                               Token token, PriorityQueue<Event> eventQueue, Random random) {
        List<SequenceFlow> list = SimulationUtils.findValidBoundaryEventsSeqFlows(activity, false);
        for (SequenceFlow sequenceFlow : list) {
            boolean schedule = random.nextDouble() <= getTransitionProbability(sequenceFlow, 0);
            if (schedule) {
                Event event =
                        Event.createMoveEvent(Token.create(token, currentTime, false), currentTime, activity, sequenceFlow.getTarget(), sequenceFlow);
                eventQueue.offer(event);
            }
        }
    }

    /**
     * Returns null when no model simulation is attached, which makes getTransitionProbability use
     * its default.
     */
    private SimulationSequenceFlow asSimulationTransition(SequenceFlow transition) {
        return modelSimulation == null ? null : modelSimulation.asSimulationSequenceFlow(transition);
    }

    /**
     * Routes to an end event of the enclosing container through the cached dynamic flow, and sets
     * its probability to the abort probability on every call.
     */
    private SequenceFlow createAbortOutputTransition() {
        SequenceFlow abortTransition = getDynamicTransition(ModelUtils.getAnyEndEvent(getFlowNode().getParentObject()).getId());
        modelSimulation.asSimulationSequenceFlow(abortTransition).setProbability(getAbortProbability());
        return abortTransition;
    }


    /**
     * Applies only to a node with no outgoing flows inside a compensation level. The token must
     * then carry an ActivitiesToCompensate on top of its data, which is popped here.
     */
    private List<SequenceFlow> findBackFromCompensationOutputTransitions(Token token) {
        if (ModelUtils.getOutgoingSequenceFlows(flowNode).isEmpty() && ModelUtils.isInCompensateLevel(flowNode)) {
            ActivitiesToCompensate toCompensate = (ActivitiesToCompensate) token.popData();
            FlowNode nextCompensable = toCompensate.getNextActivityToCompensate(token);
            List<SequenceFlow> result = null;
            // When no activity is left to compensate, control returns to the caller that started
            // the compensation. The caller's normal outputs are used if it has any.
            if (nextCompensable == null) {
                FlowNode caller = toCompensate.getCompensate().getFlowNode();
                result = SimulationUtils.findValidForSimulationOutputTransitions(caller);
                // A caller without outputs gets the same exit set built from its own settings:
                // abort, back to the thrower, nested compensation, send, and its exception flows.
                if (result.isEmpty()) {
                    result.add(toCompensate.getCompensate().createAbortOutputTransition());
                    result.addAll(findBackFromExceptionOutputTransitions(caller, toCompensate.getCompensate()));
                    result.addAll(toCompensate.getCompensate().findBackFromCompensationOutputTransitions(token));
                    //assign send
                    result.addAll(findSendFromExceptionOutputTransitions(modelSimulation, caller, toCompensate.getCompensate()));
                    result.addAll(findExceptionOutputTransitions(caller, toCompensate.getCompensate()));
                }

            }
            return result;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Splits the exception probability evenly, for example 0.3 over three flows gives 0.1 each.
     * This is skipped when calculated distributions exist, so explicit values are kept. A model
     * simulation must be attached, since the simulation info is used directly.
     */
    private void assignProbabilityToExceptionTransitions(List<SequenceFlow> exceptionTransitions) {
        if (getCalculatedDistributions() == null || getCalculatedDistributions().length == 0) {
            double prob = getExceptionProbability() / exceptionTransitions.size();
            for (SequenceFlow transition : exceptionTransitions) {
                asSimulationTransition(transition).setProbability(prob);
            }
        }
    }


    /**
     * Sends capacityChanged to each listener in the order they were registered.
     */
    private void fireCapacityChangedEvent() {
        for (ModelListener listener : listeners) {
            listener.capacityChanged(this);
        }
    }

    /**
     * Sends childChanged to each listener in the order they were registered.
     */
    private void fireObjectChangedEvent() {
        for (ModelListener listener : listeners) {
            listener.childChanged(this);
        }
    }

    /**
     * Carries compensation state on the token: the node that started the compensation and a cursor
     * over the activities that can be compensated.
     */
    protected static class ActivitiesToCompensate {

        private SimulationFlowNodeImpl compensate;
        private ListIterator<FlowNode> iterator;

        protected ActivitiesToCompensate(SimulationFlowNodeImpl compensate, List<FlowNode> compensables) {
            this.compensate = compensate;
            // The cursor starts past the end, so activities are visited from last to first, in
            // reverse order of execution.
            iterator = compensables.listIterator(compensables.size());
        }

        /**
         * Moves backward from where the previous call stopped, skipping activities the token never
         * ran. For example, with [A, B, C] and a trace containing A and C, successive calls return
         * C, then A, then null.
         */
        protected FlowNode getNextActivityToCompensate(Token token) {
            FlowNode nextCompensable = null;
            while (iterator.hasPrevious()) {
                FlowNode candidate = iterator.previous();
                if (token.containsInTrace(candidate.getId())) {
                    nextCompensable = candidate;
                    break;
                }
            }

            return nextCompensable;
        }

        private SimulationFlowNodeImpl getCompensate() {
            return compensate;
        }
    }


    /**
     * Maps each node kind to its simulation class. Any kind without a specific method falls to
     * handleCommon and is treated as an automatic activity with capacity 100.
     */
    private static class SimulationFlowNodeHandler extends FlowNodeAdapter {
        private SimulationFlowNodeImpl model;
        private final ModelSimulation modelSimulation;
        private static final int DEFAULT_AUTOMATIC_THREADS_CAPACITY = 100;

        public SimulationFlowNodeHandler(ModelSimulation modelSimulation) {
            this.modelSimulation = modelSimulation;
        }

        public void handleCommon(FlowNode node) {
            handleAutomaticActivity(node);
        }

        public void handleEndEvent(EndEvent node) {
            model = new SimulationFlowNodeImpl(node);
        }

        /**
         * Exclusive gateways get the conditional subclass, whatever their direction.
         */
        public void handleExclusiveGateway(ExclusiveGateway node) {
            model = new ConditionalSimulationActivityImpl(node);
        }

        public void handleInclusiveGateway(InclusiveGateway node) {
            handleGateway(node);
        }

        public void handleParallelGateway(ParallelGateway node) {
            handleGateway(node);
        }

        public void handleStartEvent(StartEvent node) {
            model = new SimulationFlowNodeImpl(node);
        }

        public void handleUserTask(UserTask node) {
            model = new InteractiveSimulationActivityImpl(node);
        }

        public void handleManualTask(ManualTask task) {
            model = new SimulationFlowNodeImpl(task);
        }

        public SimulationFlowNodeImpl getSimulationActivity() {
            return model;
        }

        /**
         * Only diverging gateways become splits; every other direction, including converging,
         * becomes a join.
         */
        private void handleGateway(Gateway node) {
            if (node.getDirection() == GatewayDirection.DIVERGING) {
                model = new SplitSimulationActivityImpl(node);
            } else {
                model = new JoinSimulationActivityImpl(node);
            }
        }

        /**
         * setCapacity fires capacityChanged here, but the new node has no listeners yet, so
         * nothing is notified.
         */
        private void handleAutomaticActivity(FlowNode node) {
            model = new SimulationFlowNodeImpl(node);
            model.setCapacity(DEFAULT_AUTOMATIC_THREADS_CAPACITY);
        }
    }
}
