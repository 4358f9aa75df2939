/*
 * Holds the simulation settings for one process. These are a simulation object for each flow node
 * and each sequence flow, keyed by id, plus a chosen distribution, a list of calculated
 * distributions and an instance cap. The process is looked up lazily through the project by
 * modelId, and createInfo walks its flow nodes and sequence flows, adding a simulation object for
 * each id not yet present. Every add or remove sends a pre notice, changes the map, then sends a
 * post notice, and the added object gets a back reference to this simulation. Capacity changes
 * arrive as listener calls, are passed on to registered listeners, and are then reported as a
 * change event on this object.
 */
package fuego.simulation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.bpm.collections.Sequence;
import oracle.bpm.project.ResourceObjectImpl;
import oracle.bpm.project.model.ModelSimulationProcess;
import oracle.bpm.project.model.Path;
import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.ProjectObject;
import oracle.bpm.project.model.ProjectObjectType;
import oracle.bpm.project.model.ProjectVisitor;
import oracle.bpm.project.model.ResourceObject;
import oracle.bpm.project.model.events.ProjectEvent;
import oracle.bpm.project.model.events.ProjectEventSet;
import oracle.bpm.project.model.exception.ProjectException;
import oracle.bpm.project.model.processes.FlowNode;
import oracle.bpm.project.model.processes.SequenceFlow;
import oracle.bpm.project.model.processes.StartEvent;
import oracle.bpm.project.model.simulation.Distribution;
import oracle.bpm.project.model.simulation.DistributionType;
import oracle.bpm.project.model.simulation.ModelEvent;
import oracle.bpm.project.model.simulation.ModelListener;
import oracle.bpm.project.model.simulation.ModelSimulation;
import oracle.bpm.project.model.simulation.ProjectSimulation;
import oracle.bpm.project.model.simulation.SimulationFlowNode;
import oracle.bpm.project.model.simulation.SimulationSequenceFlow;
import oracle.bpm.project.model.util.ModelUtils;
import oracle.bpm.project.msg.ProjectMsg;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as the ModelListener of each flow node it adds, so node-level notifications come back
 * through capacityChanged and childChanged.
 */
public final class ModelSimulationImpl extends ResourceObjectImpl implements DistributionContainer, ModelListener, ModelSimulation, ResourceObject
{

  /**
   * Distributions computed for this model, in insertion order; several of the same type may be
   * held.
   */
  private List<Distribution> calculatedDistributions;
  /**
   * Starts as a NORMAL distribution; setDistribution compares against it with equals before
   * replacing it.
   */
  private AbstractDistribution distribution;
  private List<ModelListener> listeners;
  /**
   * Defaults to 200 with useMaxInstances false; both setters fire a change event only when the
   * value really differs.
   */
  private int maxInstances;
  /**
   * Cached result of looking modelId up in the project; null means not resolved yet.
   */
  private oracle.bpm.project.model.processes.Process model;
  /**
   * Id of the simulated process; it stays null for simulations made by the two-argument factory
   * until setProcess is called.
   */
  private String modelId;
  /**
   * Serves as this object's id: getId, setId, toString and getPath all use it, not modelId.
   */
  private String name;
  /**
   * Second lookup table for flow nodes, consulted after simulationActivities by
   * findSimulationFlowNode and by the duplicate check in addSimulationFlowNode.
   */
  private final Map<String, SimulationFlowNode> otherActivities;
  private Project project;
  private ProjectSimulation projectSimulationModel;
  /**
   * Keyed by flow node id; only nodes whose id matches a node of the process are put here.
   */
  private final Map<String, SimulationFlowNode> simulationActivities;
  private final Map<String, SimulationSequenceFlow> simulationTransitions;
  private boolean useMaxInstances;

  /**
   * Sets defaults only and leaves modelId null, so no process can be resolved until an id is
   * supplied.
   */
  private ModelSimulationImpl(@NotNull Project fuegoProject, @NotNull String name)
  {
    super(fuegoProject);

    calculatedDistributions = new ArrayList<>();
    // Listeners sit in a synchronized list because they can be added or removed while
    // fireCapacityChanged is telling them, which iterates over a snapshot of the list.
    listeners = Collections.synchronizedList(new ArrayList<>());
    maxInstances = 200;
    useMaxInstances = false;
    project = fuegoProject;
    this.name = name;
    simulationActivities = new HashMap<>();
    simulationTransitions = new HashMap<>();
    otherActivities = new HashMap<>();
    distribution = AbstractDistribution.create(DistributionType.NORMAL);
  }

  @SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
  private ModelSimulationImpl(@NotNull Project fuegoProject, @NotNull String modelId, @NotNull String name, boolean init)
  {
    // modelId must be set before createInfo runs, because createInfo reads getProcess.
    this(fuegoProject, name);
    this.modelId = modelId;
    if (init)
      createInfo();
  }

  /**
   * Unlike createModelSimulation, leaves the node and flow maps empty; createInfo or the add
   * methods fill them later.
   */
  public static ModelSimulation createEmptyModelSimulation(@NotNull Project fuegoProject, @NotNull String modelId, @NotNull String name)
  {
    return new ModelSimulationImpl(fuegoProject, modelId, name, false);
  }

  /**
   * The result has no modelId until setProcess is called.
   */
  public static ModelSimulation createEmptyModelSimulation(@NotNull Project fuegoProject, @NotNull String name)
  {
    return new ModelSimulationImpl(fuegoProject, name);
  }

  /**
   * Fills the node and flow entries at once by running createInfo against the process found for
   * modelId.
   */
  public static ModelSimulation createModelSimulation(@NotNull Project fuegoProject, @NotNull String modelId, @NotNull String name)
  {
    return new ModelSimulationImpl(fuegoProject, modelId, name, true);
  }

  public void setProjectSimulation(ProjectSimulation projectSimulationModel)
  {
    this.projectSimulationModel = projectSimulationModel;
  }

  @Override
  public void setDistribution(Distribution distribution)
  {
    // Only a real change replaces the value and emits objectChanged with the old and new values;
    // an equal distribution is ignored. The argument is cast, so it must be an
    // AbstractDistribution.
    if (!this.distribution.equals(distribution))
    {
      Distribution oldValue = this.distribution;
      this.distribution = (AbstractDistribution) distribution;
      events().objectChanged("distribution", oldValue, distribution);
    }
  }

  @Override
  public AbstractDistribution getDistribution()
  {
    return this.distribution;
  }

  public void setMaxInstances(int maxInstances)
  {
    if (this.maxInstances != maxInstances)
    {
      this.maxInstances = maxInstances;
      fireSimulationModelChangeEvent();
    }
  }

  @Override
  public int getMaxInstances()
  {
    return maxInstances;
  }

  @Override
  public void setId(String id)
  {
    // Renaming through setId also changes getPath and toString, since all three read name.
    this.name = id;
  }

  @Override
  public void visit(ProjectVisitor visitor) throws ProjectException
  {
    visitor.visit((ModelSimulation) this);
  }

  @Override
  public String getId()
  {
    return name;
  }

  /**
   * Returns null for an unknown id and creates nothing, unlike asSimulationSequenceFlow.
   */
  public SimulationSequenceFlow findSimulationSequenceFlow(String transitionId)
  {
    return simulationTransitions.get(transitionId);
  }

  @Override
  public Collection<SimulationSequenceFlow> getSimulationSequenceFlows()
  {
    // A read-only view backed by the map, so later adds and removes show through it.
    return Collections.unmodifiableCollection(simulationTransitions.values());
  }

  /**
   * An unknown id raises ProjectException before any event is sent. The pre event fires while the
   * flow is still in the map, and the back reference is cleared only after the post event.
   */
  public void removeSequenceFlow(SimulationSequenceFlow simulationSequenceFlow) throws ProjectException
  {
    final String transitionId = simulationSequenceFlow.getId();
    if (!simulationTransitions.containsKey(transitionId))
      throw new ProjectException(simulationSequenceFlow, ProjectMsg.SIMULATION_TRANSITION_NOT_PRESENT);
    this.events().preObjectRemoved(simulationSequenceFlow, this);
    simulationTransitions.remove(transitionId);
    this.events().postObjectRemoved(simulationSequenceFlow, this);
    ((SimulationSequenceFlowImpl) simulationSequenceFlow).setModelSimulation(null);
  }

  public void setUseMaxInstances(boolean useMaxInstances)
  {
    if (useMaxInstances != this.useMaxInstances)
    {
      this.useMaxInstances = useMaxInstances;
      fireSimulationModelChangeEvent();
    }
  }

  @Override
  public boolean getUseMaxInstances()
  {
    return useMaxInstances;
  }

  @Override
  public Collection<SimulationFlowNode> getSimulationFlowNodes()
  {
    // Returns the map's live values, not a read-only view, and leaves out entries held in
    // otherActivities.
    return simulationActivities.values();
  }

  @Override
  public SimulationFlowNode findSimulationFlowNode(String activityId)
  {
    // Looks in simulationActivities first, then otherActivities, and returns null when neither has
    // the id.
    SimulationFlowNode activity = simulationActivities.get(activityId);
    if (activity == null)
      activity = otherActivities.get(activityId);
    return activity;
  }

  /**
   * Yields one entry per start event, in the order ModelUtils gives them. A start event without a
   * simulation node gets one created and added on the way, and a ProjectException there is
   * rethrown unchecked.
   */
  public SimulationFlowNode[] getAllBeginFlowNodes()
  {
    List<SimulationFlowNode> nodes = new ArrayList<>();
    Sequence<StartEvent> events = ModelUtils.getAllStartEvents(getProcess());
    for (StartEvent s : events)
    {
      try
      {
        nodes.add(getSimulationActivity(s.getId()));
      }
      catch (ProjectException e)
      {
        throw new RuntimeException(e);
      }
    }
    return nodes.toArray(new SimulationFlowNode[nodes.size()]);
  }

  /**
   * Same lookup-or-create as getAllBeginFlowNodes, but for the single start event ModelUtils
   * picks; on ProjectException the trace is printed and null is returned.
   */
  public SimulationFlowNode getBeginFlowNode()
  {
    SimulationFlowNode simulationActivity = null;
    try
    {
      simulationActivity = getSimulationActivity(ModelUtils.getStartEvent(getProcess()).getId());
    }
    catch (ProjectException e)
    {
      e.printStackTrace();
    }
    return simulationActivity;
  }

  /**
   * Same lookup-or-create for whichever end event ModelUtils returns; on ProjectException it
   * returns null.
   */
  public SimulationFlowNode getAnyEndFlowNode()
  {
    SimulationFlowNode simulationActivity = null;
    try
    {
      simulationActivity = getSimulationActivity(ModelUtils.getAnyEndEvent(getProcess()).getId());
    }
    catch (ProjectException e)
    {
      e.printStackTrace();
    }
    return simulationActivity;
  }

  /**
   * Only builds the node and does not add it to this simulation; returns null when the process has
   * no flow node with that id.
   */
  @Override
  public SimulationFlowNode createSimulationFlowNode(String activityId)
  {
    SimulationFlowNode simulationActivity = null;
    FlowNode fuegoNode = (FlowNode) getProcess().findDescendant(FlowNode.class, activityId);
    if (fuegoNode != null)
      simulationActivity = SimulationFlowNodeImpl.create(fuegoNode, this);
    return simulationActivity;
  }

  @Override
  public void addSimulationFlowNode(SimulationFlowNode simulationActivity) throws ProjectException
  {
    // A duplicate id in either map is rejected. An id with no matching node in the process makes
    // the call do nothing: no event and no insert.
    if (simulationActivities.containsKey(simulationActivity.getId()) || otherActivities.containsKey(simulationActivity.getId()))
      throw new ProjectException(simulationActivity, ProjectMsg.SIMULATION_MODEL_HAS_ACTIVITY);
    FlowNode fuegoNode = getProcess().findNode(simulationActivity.getId());
    if (fuegoNode != null)
    {
      ((SimulationFlowNodeImpl) simulationActivity).setModelSimulation(this);
      events().preObjectAdded(simulationActivity, this);
      simulationActivities.put(simulationActivity.getId(), simulationActivity);
      simulationActivity.addListener(this);
      events().postObjectAdded(simulationActivity, this);
    }
  }

  public void addListener(ModelListener listener)
  {
    listeners.add(listener);
  }

  /**
   * Builds a flow that is not attached yet; addSimulationSequenceFlow attaches it.
   */
  public SimulationSequenceFlow createSimulationSequenceFlow(String transitionId)
  {
    return new SimulationSequenceFlowImpl(getProject(), transitionId);
  }

  /**
   * Rejects an id that is already present; otherwise it attaches through doAddTransition, which
   * requires a SimulationSequenceFlowImpl because of the cast.
   */
  public void addSimulationSequenceFlow(SimulationSequenceFlow simulationSequenceFlow) throws ProjectException
  {
    if (simulationTransitions.containsKey(simulationSequenceFlow.getId()))
      throw new ProjectException(simulationSequenceFlow, ProjectMsg.SIMULATION_MODEL_HAS_TRANSITION);
    else
    {
      doAddTransition((SimulationSequenceFlowImpl) simulationSequenceFlow);
    }
  }

  /**
   * Appends even when an equal distribution is already in the list, and reports the change as
   * going from null to the new value.
   */
  public void addCalculatedDistribution(Distribution distribution)
  {
    calculatedDistributions.add(distribution);
    this.events().objectChanged("calculatedDistribution", null, distribution);
  }

  /**
   * An event fires only if the list held the distribution; remove drops the first equal entry.
   */
  public void removeCalculatedDistribution(Distribution distribution)
  {
    if (calculatedDistributions.remove(distribution))
      this.events().objectChanged("calculatedDistribution", distribution, null);
  }

  /**
   * Returns the earliest-added distribution of that type, or null if there is none.
   */
  public Distribution getCalculatedDistributionForType(DistributionType distributionType)
  {
    for (Distribution otherDistribution : calculatedDistributions)
    {
      if (otherDistribution.getType().equals(distributionType))
        return otherDistribution;
    }

    return null;
  }

  @Override
  public oracle.bpm.project.model.processes.Process getProcess()
  {
    // The process is resolved lazily from modelId and cached. setProcess clears the cache.
    if (model == null)
      model = getProject().findProcess(modelId);
    return model;
  }

  @Override
  public Project getProject()
  {
    return project;
  }

  @Override
  public void capacityChanged(ModelEvent e)
  {
    // Passes the event to this object's own listeners first, then reports a change of this
    // simulation.
    fireCapacityChanged(e);
    fireSimulationModelChangeEvent();
  }

  @Override
  public void childChanged(SimulationFlowNode child)
  {
    // Any change in a child node is reported as a change of the whole simulation.
    fireSimulationModelChangeEvent();
  }

  public void createInfo()
  {
    // This can run repeatedly, because nodes and flows that already exist are skipped.
    // addSimulationFlowNode registers this object as the listener of each node.
    for (FlowNode node : getProcess().getFlowNodes())
    {
      if (findSimulationFlowNode(node.getId()) == null)
      {
        SimulationFlowNodeImpl simulationActivityImpl = SimulationFlowNodeImpl.create(node, this);
        try
        {
          // No duplicate can be raised here, because the id was just found absent from both maps.
          addSimulationFlowNode(simulationActivityImpl);
        }
        catch (ProjectException e)
        {
          e.printStackTrace();
        }
      }
    }

    // Flows go through addTransitions, which likewise skips ids already present.
    addTransitions(getProcess().getSequenceFlows());
  }

  /**
   * Adds a simulation flow for each sequence flow that has none yet. A ProjectException becomes an
   * IllegalStateException and stops the loop, and flows added before it stay added.
   */
  public void addTransitions(Sequence<SequenceFlow> transitions)
  {
    for (SequenceFlow transition : transitions)
    {
      final String transitionId = transition.getId();
      final SimulationSequenceFlow simulationTransition = findSimulationSequenceFlow(transitionId);
      if (simulationTransition == null)
        try
        {
          doAddTransition(new SimulationSequenceFlowImpl(getProject(), transitionId));
        }
        catch (ProjectException e)
        {
          throw new IllegalStateException(e);
        }
    }
  }

  /**
   * Removes by id from simulationActivities only and unhooks this simulation as listener between
   * the pre and post events; the back reference is cleared after listeners have been told.
   */
  public void removeSimulationFlowNode(SimulationFlowNode simulationActivity) throws ProjectException
  {
    events().preObjectRemoved(simulationActivity, this);
    simulationActivities.remove(simulationActivity.getId());
    simulationActivity.removeListener(this);
    events().postObjectRemoved(simulationActivity, this);
    ((SimulationFlowNodeImpl) simulationActivity).setModelSimulation(null);
  }

  public void removeListener(ModelListener listener)
  {
    listeners.remove(listener);
  }

  @Override
  public String toString()
  {
    return getId();
  }

  @Override
  @NotNull
  public ProjectObjectType getProjectObjectType()
  {
    return ProjectObjectType.MODEL_SIMULATION;
  }

  @Override
  public Path getPath()
  {
    // Built from name, not from the process id.
    return Path.SIMULATIONS.create(name);
  }

  @Override
  public ProjectObject getParentObject()
  {
    // Finds the ModelSimulationProcess folder whose id equals the process id, under the project's
    // model simulations container, so it depends on getProcess resolving.
    return getProject().getSimulations().getModelSimulationsContainer().findChild(ModelSimulationProcess.class, getProcess().getId());
  }

  public ProjectSimulation getCurrentProjectSimulation()
  {
    return projectSimulationModel;
  }

  public Distribution[] getCalculatedDistributions()
  {
    return calculatedDistributions.toArray(new Distribution[calculatedDistributions.size()]);
  }

  @Override
  @NotNull
  public SimulationSequenceFlow asSimulationSequenceFlow(@NotNull SequenceFlow transition)
  {
    final String transitionId = transition.getId();
    SimulationSequenceFlow result = findSimulationSequenceFlow(transitionId);
    if (result == null)
      try
      {
        result = doAddTransition(new SimulationSequenceFlowImpl(getProject(), transitionId));
      }
      catch (ProjectException e)
      {
        throw new IllegalStateException(e);
      }
    return result;
  }

  @Override
  public int getPosition()
  {
    return -1;
  }

  @Override
  public ProjectObject copy_2()
  {
    // The copy is then bound to the same process id, and createInfo adds entries for each node and
    // flow id it lacks.
    ModelSimulationImpl newModelSimulation = (ModelSimulationImpl) super.copy_2();

    newModelSimulation.setProcess(getProcess());

    newModelSimulation.createInfo();

    return newModelSimulation;
  }

  /**
   * Stores only the id and clears the cache, so the next getProcess looks the process up again; no
   * event is fired.
   */
  public void setProcess(oracle.bpm.project.model.processes.Process process)
  {
    this.modelId = process.getId();
    this.model = null;
  }

  private void fireSimulationModelChangeEvent()
  {
    // Sends a single CHANGE event for this object straight to post-event processing, with no pre
    // event.
    ProjectEventSet set = new ProjectEventSet();
    set.add(ProjectEvent.CHANGE(this));

    events().processPostEvents(set);
  }

  /**
   * Shared by every path that adds a flow, and the back reference is set before the pre event. put
   * would replace an existing entry with the same id, which is why every caller checks for the id
   * first.
   */
  private SimulationSequenceFlowImpl doAddTransition(SimulationSequenceFlowImpl simulationTransition) throws ProjectException
  {
    simulationTransition.setModelSimulation(this);
    this.events().preObjectAdded(simulationTransition, this);
    simulationTransitions.put(simulationTransition.getId(), simulationTransition);
    this.events().postObjectAdded(simulationTransition, this);
    return simulationTransition;
  }

  /**
   * Lookup-or-create used by the begin and end lookups; a created node goes through
   * addSimulationFlowNode, so it gets the add events and the listener hookup.
   */
  private SimulationFlowNode getSimulationActivity(String activityId) throws ProjectException
  {
    SimulationFlowNode simulationActivity = findSimulationFlowNode(activityId);
    if (simulationActivity == null)
    {
      simulationActivity = createSimulationFlowNode(activityId);
      addSimulationFlowNode(simulationActivity);
    }
    return simulationActivity;
  }

  private void fireCapacityChanged(ModelEvent e)
  {
    // Listeners are called in the order they were added.
    for (ModelListener listener : listeners.toArray(new ModelListener[0]))
      listener.capacityChanged(e);

  }
}
