// Stand-in for the host application's type oracle.bpm.project.model.simulation.SimulationSequenceFlow.
package oracle.bpm.project.model.simulation;

import oracle.bpm.lang.Interval;
import oracle.bpm.project.model.ProjectObject;

/**
 * The simulation settings of one sequence flow.
 */
public interface SimulationSequenceFlow extends ProjectObject {

    double getProbability();

    void setProbability(double probability);

    boolean usesInterval();

    Interval getDueInterval();

    String getRelatedBoundaryId();
}
