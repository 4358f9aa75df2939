// Stand-in for the host application's type oracle.bpm.project.model.processes.CallActivity.
package oracle.bpm.project.model.processes;

import oracle.bpm.project.model.ProjectObject;
import oracle.bpm.project.model.features.RelatedBPMNProcessFeature;

/**
 * An activity that runs another process of the project.
 */
public class CallActivity extends Activity {

    public CallActivity(ProjectObject parent, String id, String relatedProcessId) {
        super(parent, id);
        addFeature(new RelatedBPMNProcessFeature(relatedProcessId));
    }
}
