// Stand-in for the host application's type oracle.bpm.project.model.ModelSimulationProcess.
package oracle.bpm.project.model;

/**
 * The folder of the simulation settings of one process, named by the process id.
 */
public interface ModelSimulationProcess extends ResourceContainer {

    String getName();
}
