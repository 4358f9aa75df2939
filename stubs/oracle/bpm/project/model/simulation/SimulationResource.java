// Stand-in for the host application's type oracle.bpm.project.model.simulation.SimulationResource.
package oracle.bpm.project.model.simulation;

import oracle.bpm.project.model.ProjectObject;

/**
 * The simulation settings of one resource.
 */
public interface SimulationResource extends ProjectObject, Comparable<SimulationResource> {

    int getCapacity();

    int getAvailability();

    double getCost();

    double getEfficiency();

    void setProjectSimulation(ProjectSimulation projectSimulation);
}
