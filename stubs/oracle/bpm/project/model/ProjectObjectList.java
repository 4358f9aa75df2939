// Stand-in for the host application's type oracle.bpm.project.model.ProjectObjectList.
package oracle.bpm.project.model;

import java.util.ArrayList;

/**
 * A list of project objects.
 */
public class ProjectObjectList<T extends ProjectObject> extends ArrayList<T> {
}
