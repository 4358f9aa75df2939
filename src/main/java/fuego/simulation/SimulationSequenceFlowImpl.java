/*
 * Holds the simulation settings for one outgoing flow of a process model: a selection probability
 * and, for flows tied to a boundary event, that boundary's id, a due interval and a flag marking
 * that the interval applies. The name serves as the id, and the ModelSimulation given to
 * setModelSimulation is reported as the parent object.
 * SimulationUtils.getSimulationSequenceFlowFor finds such a flow by its related boundary id.
 */
package fuego.simulation;

import oracle.bpm.lang.Interval;
import oracle.bpm.project.ProjectObjectImpl;
import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.ProjectObject;
import oracle.bpm.project.model.ProjectObjectType;
import oracle.bpm.project.model.ProjectVisitor;
import oracle.bpm.project.model.exception.ProjectException;
import oracle.bpm.project.model.processes.SequenceFlow;
import oracle.bpm.project.model.simulation.ModelSimulation;
import oracle.bpm.project.model.simulation.SimulationSequenceFlow;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration parameters for a transition in a simulation model of a process model.
 *
 */
public class SimulationSequenceFlowImpl extends ProjectObjectImpl implements SimulationSequenceFlow {

    private String name;

    /**
     * related simulation boundary
     */
    private String relatedBoundaryId;

    private Interval dueInterval;

    /**
     * Probability assigned to the current transition
     */
    private double probability;

    private ModelSimulation modelSimulation;

    /**
     * validate if this is a boundary simulation sequence flow or transition.
     */
    private boolean usesInterval;

    public SimulationSequenceFlowImpl(Project project, String name) {
        super(project);
        this.name = name;
        // The probability defaults to 1.0; relatedBoundaryId and dueInterval start null and
        // usesInterval starts false.
        this.probability = 1.0;
    }

    /**
     * Renames the flow, since the name is what getId returns.
     */
    public void setId(String name) {
        this.name = name;
    }

    public void visit(ProjectVisitor visitor) throws ProjectException {
        // The cast makes the compiler pick the visitor's SimulationSequenceFlow overload.
        visitor.visit((SimulationSequenceFlow) this);
    }

    public String getId() {
        return name;
    }

    @NotNull
    public ProjectObjectType getProjectObjectType() {
        return ProjectObjectType.SIMULATION_TRANSITION;
    }

    public ProjectObject getParentObject() {
        return modelSimulation;
    }

    /**
     * Set the transition's probability of selection.
     *
     * @param probability the weight
     */
    public void setProbability(double probability) {
        // The value is stored as given, without being checked against any range.
        this.probability = probability;
    }

    public Interval getDueInterval() {
        return dueInterval;
    }

    public void setDueInterval(Interval interval) {
        this.dueInterval = interval;
    }

    public boolean usesInterval() {
        return usesInterval;
    }

    public void setUsesInterval(boolean usesInterval) {
        this.usesInterval = usesInterval;
    }

    public String getRelatedBoundaryId() {
        return relatedBoundaryId;
    }

    public void setRelatedBoundaryId(String boundaryId) {
        this.relatedBoundaryId = boundaryId;
    }

    public SequenceFlow getTransition() {
        // Returns null whatever the flow's settings are.
        return null;
    }

    public double getProbability() {
        return probability;
    }

    public void setModelSimulation(ModelSimulation modelSimulation) {
        this.modelSimulation = modelSimulation;
    }
}
