// Stand-in for the host application's type oracle.bpm.project.model.Project: a plain in-memory
// project that a caller builds in code.
package oracle.bpm.project.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import oracle.bpm.project.model.events.ProjectEvent;
import oracle.bpm.project.model.processes.Process;

/**
 * A project: its processes, its simulations folder and the listeners of its events.
 */
public class Project {

    private final Map<String, Process> processes = new LinkedHashMap<String, Process>();
    private final List<Consumer<ProjectEvent>> listeners = new ArrayList<Consumer<ProjectEvent>>();
    private final SimulationsContainer simulations;

    public Project() {
        simulations = new SimulationsContainer(this);
    }

    /**
     * Called by the process as it is created.
     */
    public void addProcess(Process process) {
        processes.put(process.getId(), process);
    }

    /**
     * @return the process with the given id, or null
     */
    public Process findProcess(String id) {
        return processes.get(id);
    }

    public SimulationsContainer getSimulations() {
        return simulations;
    }

    public void addListener(Consumer<ProjectEvent> listener) {
        listeners.add(listener);
    }

    public void fireEvent(ProjectEvent event) {
        for (Consumer<ProjectEvent> listener : new ArrayList<Consumer<ProjectEvent>>(listeners)) {
            listener.accept(event);
        }
    }
}
