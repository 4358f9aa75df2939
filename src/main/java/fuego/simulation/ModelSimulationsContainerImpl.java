/*
 * The fixed, undeletable folder at Path.SIMULATIONS_MODELS that holds one ModelSimulationProcess
 * per process. When loading children it keeps only those whose process still exists in the
 * project.
 */
package fuego.simulation;

import oracle.bpm.project.UndeletableFolderContainerImpl;
import oracle.bpm.project.model.ModelSimulationProcess;
import oracle.bpm.project.model.ModelSimulationsContainer;
import oracle.bpm.project.model.Path;
import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.ProjectObject;
import oracle.bpm.project.model.ProjectObjectList;
import oracle.bpm.project.model.ResourceContainer;
import oracle.bpm.project.model.exception.ProjectException;

import org.jetbrains.annotations.NotNull;

public class ModelSimulationsContainerImpl extends UndeletableFolderContainerImpl implements ModelSimulationsContainer
{
  public ModelSimulationsContainerImpl(@NotNull Project project, ResourceContainer container, @NotNull String id)
  {
    super(project, container, id);
    // Binds this container to the file the project resolves for Path.SIMULATIONS_MODELS.
    adaptProjectObject(getVFile(Path.SIMULATIONS_MODELS, project));
  }

  @Override
  public Path getPath()
  {
    return Path.SIMULATIONS_MODELS;
  }

  @Override
  protected ProjectObjectList<ProjectObject> loadChildren() throws ProjectException
  {
    final ProjectObjectList<ProjectObject> children = new ProjectObjectList<>();
    final Project project = getProject();
    // With no project, nothing is loaded and an empty list is returned.
    if (project != null)
    {
      for (ProjectObject child : super.loadChildren())
      {
        // Children of any other kind are dropped too, not only those whose process is missing.
        if (child instanceof ModelSimulationProcess && project.findProcess(child.getId()) != null)
          children.add(child);
      }
    }
    return children;
  }
}
