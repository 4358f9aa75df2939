// Stand-in for the host application's type oracle.bpm.project.model.ProjectVisitor.
package oracle.bpm.project.model;

import oracle.bpm.project.model.exception.ProjectException;
import oracle.bpm.project.model.simulation.ModelSimulation;
import oracle.bpm.project.model.simulation.SimulationFlowNode;
import oracle.bpm.project.model.simulation.SimulationResource;
import oracle.bpm.project.model.simulation.SimulationSequenceFlow;

/**
 * Visits the objects of a project, one method per kind.
 */
public interface ProjectVisitor {

    void visit(ModelSimulation modelSimulation) throws ProjectException;

    void visit(SimulationFlowNode simulationFlowNode) throws ProjectException;

    void visit(SimulationResource simulationResource) throws ProjectException;

    void visit(SimulationSequenceFlow simulationSequenceFlow) throws ProjectException;
}
