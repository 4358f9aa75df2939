/*
 * A folder for one process's simulations: its path is built under its parent's path, and its
 * display name comes from the process with the same id.
 */
package fuego.simulation;

import oracle.bpm.project.FolderContainerImpl;
import oracle.bpm.project.model.ModelSimulationProcess;
import oracle.bpm.project.model.Path;
import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.ResourceContainer;

import org.jetbrains.annotations.NotNull;

public class ModelSimulationProcessImpl extends FolderContainerImpl implements ModelSimulationProcess
{
  public ModelSimulationProcessImpl(@NotNull Project project, ResourceContainer container, @NotNull String id)
  {
    super(project, container, id);
  }

  @Override
  public Path getPath()
  {
    // The path is computed once from the parent and cached in the inherited field.
    if (path == null)
    {
      Path parentPath = getParentObject().getPath();
      path = parentPath.create(getId());
    }
    return path;
  }

  @Override
  public String getName()
  {
    final oracle.bpm.project.model.processes.Process process = getProject().findProcess(id);
    // Falls back to the raw id when the project has no process with that id.
    return process != null ? process.getName() : id;
  }
}
