// Stand-in for the host application's type oracle.bpm.project.model.events.ProjectEventSet.
package oracle.bpm.project.model.events;

import java.util.ArrayList;

/**
 * Events posted together.
 */
public class ProjectEventSet extends ArrayList<ProjectEvent> {
}
