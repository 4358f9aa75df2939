// Stand-in for the host application's type oracle.bpm.project.model.ModelSimulationsContainer.
package oracle.bpm.project.model;

/**
 * The folder of the per-process simulation folders.
 */
public interface ModelSimulationsContainer extends ResourceContainer {
}
