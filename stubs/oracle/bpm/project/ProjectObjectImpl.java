// Stand-in for the host application's type oracle.bpm.project.ProjectObjectImpl.
package oracle.bpm.project;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.bpm.project.model.Path;
import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.ProjectObject;
import oracle.bpm.project.model.events.ProjectEvents;

/**
 * Base of the project objects: the project they belong to, their events and their copy.
 */
public abstract class ProjectObjectImpl implements ProjectObject, Cloneable {

    private final Project project;

    protected ProjectObjectImpl(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }

    public ProjectEvents events() {
        return new ProjectEvents(this);
    }

    /**
     * The path under the parent's path, named by the id.
     */
    public Path getPath() {
        ProjectObject parent = getParentObject();
        return parent == null ? new Path(getId()) : parent.getPath().create(getId());
    }

    /**
     * @return a field by field copy of this object, with lists and maps of its own
     */
    public ProjectObject copy_2() {
        try {
            ProjectObject copy = (ProjectObject) clone();
            for (Class<?> type = getClass(); type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        field.setAccessible(true);
                        Object value = field.get(this);
                        if (value instanceof List) {
                            field.set(copy, Collections.synchronizedList(new ArrayList<Object>((List<?>) value)));
                        } else if (value instanceof Map) {
                            field.set(copy, new LinkedHashMap<Object, Object>((Map<?, ?>) value));
                        }
                    }
                }
            }
            return copy;
        } catch (CloneNotSupportedException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
