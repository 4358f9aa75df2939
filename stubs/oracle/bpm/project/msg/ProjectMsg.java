// Stand-in for the host application's type oracle.bpm.project.msg.ProjectMsg.
package oracle.bpm.project.msg;

/**
 * Messages of project errors.
 */
public enum ProjectMsg {
    SIMULATION_MODEL_HAS_ACTIVITY("The simulation model already has the activity"),
    SIMULATION_MODEL_HAS_TRANSITION("The simulation model already has the transition"),
    SIMULATION_TRANSITION_NOT_PRESENT("The simulation model does not have the transition");

    private final String text;

    ProjectMsg(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
