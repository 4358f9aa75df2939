// Stand-in for the host application's type oracle.bpm.project.model.features.RelatedBPMNProcessFeature.
package oracle.bpm.project.model.features;

import oracle.bpm.project.model.Project;
import oracle.bpm.project.model.processes.Process;

/**
 * The process that a call activity runs.
 */
public class RelatedBPMNProcessFeature {

    private final String processId;

    public RelatedBPMNProcessFeature(String processId) {
        this.processId = processId;
    }

    public Process getRelatedProcess(Project project) {
        return project.findProcess(processId);
    }
}
