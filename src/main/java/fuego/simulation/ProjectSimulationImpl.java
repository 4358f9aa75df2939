/*
 * Holds the settings of one project simulation: the process settings it runs, the resources shared
 * among them, and an array of category probabilities. Adding a process setting or a resource also
 * points it back at this object. The lists are handed out only as read-only views, so any change
 * has to go through the add methods.
 */
package fuego.simulation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.bpm.project.ProjectObjectImpl;
import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.ProjectObject;
import oracle.bpm.project.model.simulation.ModelSimulation;
import oracle.bpm.project.model.simulation.ProjectSimulation;
import oracle.bpm.project.model.simulation.SimulationResource;

/**
 * The settings of one simulation of a project: the process settings and the resources that it runs,
 * and the probabilities of the categories.
 */
public class ProjectSimulationImpl extends ProjectObjectImpl implements ProjectSimulation {

    private final String id;
    private final List<ModelSimulation> modelSimulations = new ArrayList<ModelSimulation>();
    private final List<SimulationResource> resources = new ArrayList<SimulationResource>();
    /**
     * Null until it is set.
     */
    private double[] categoryProbabilities;

    public ProjectSimulationImpl(Project project, String id) {
        super(project);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public ProjectObject getParentObject() {
        return getProject().getSimulations();
    }

    public void addModelSimulation(ModelSimulation modelSimulation) {
        modelSimulations.add(modelSimulation);
        // Sets the back-reference so the process settings can reach this project simulation and
        // its resources.
        modelSimulation.setProjectSimulation(this);
    }

    public List<ModelSimulation> getModelSimulations() {
        return Collections.unmodifiableList(modelSimulations);
    }

    public void addResource(SimulationResource resource) {
        resources.add(resource);
        resource.setProjectSimulation(this);
    }

    public List<SimulationResource> getResources() {
        return Collections.unmodifiableList(resources);
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it show here too.
     */
    public double[] getCategoryProbabilities() {
        return categoryProbabilities;
    }

    public void setCategoryProbabilities(double[] categoryProbabilities) {
        this.categoryProbabilities = categoryProbabilities;
    }
}
