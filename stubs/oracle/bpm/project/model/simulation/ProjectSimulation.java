// Stand-in for the host application's type oracle.bpm.project.model.simulation.ProjectSimulation.
package oracle.bpm.project.model.simulation;

import java.util.List;

import oracle.bpm.project.model.ProjectObject;

/**
 * The settings of one simulation of a project: the processes and resources that it runs.
 */
public interface ProjectSimulation extends ProjectObject {

    List<ModelSimulation> getModelSimulations();

    List<SimulationResource> getResources();

    /**
     * @return the probability of each category, or null
     */
    double[] getCategoryProbabilities();
}
