// Stand-in for the host application's type oracle.bpm.project.model.SimulationsContainer.
package oracle.bpm.project.model;

import java.util.ArrayList;
import java.util.List;

import fuego.simulation.ModelSimulationsContainerImpl;
import oracle.bpm.collections.Sequence;
import oracle.bpm.project.FolderContainerImpl;
import oracle.bpm.project.model.processes.Process;
import oracle.bpm.project.model.simulation.ModelSimulation;

/**
 * The simulations folder of a project. Its models folder holds one folder per process, which holds
 * that process's simulation settings.
 */
public class SimulationsContainer extends FolderContainerImpl {

    private final ModelSimulationsContainer modelSimulationsContainer;

    public SimulationsContainer(Project project) {
        super(project, null, "Simulations");
        modelSimulationsContainer = new ModelSimulationsContainerImpl(project, this, "models");
    }

    @Override
    public Path getPath() {
        return Path.SIMULATIONS;
    }

    public ModelSimulationsContainer getModelSimulationsContainer() {
        return modelSimulationsContainer;
    }

    public Sequence<ModelSimulation> getModelSimulationsByProcess(Process process) {
        List<ModelSimulation> models = new ArrayList<ModelSimulation>();
        ModelSimulationProcess folder =
                modelSimulationsContainer.findChild(ModelSimulationProcess.class, process.getId());
        if (folder != null) {
            for (ProjectObject child : folder.getChildren()) {
                if (child instanceof ModelSimulation) {
                    models.add((ModelSimulation) child);
                }
            }
        }
        return new Sequence<ModelSimulation>(models);
    }
}
