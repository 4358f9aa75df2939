// Stand-in for the host application's type oracle.bpm.project.model.processes.activities.FirstActivityInFlowFeature.
package oracle.bpm.project.model.processes.activities;

/**
 * The id of the first activity of the flow that a handler node belongs to.
 */
public class FirstActivityInFlowFeature {

    private final String value;

    public FirstActivityInFlowFeature(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
