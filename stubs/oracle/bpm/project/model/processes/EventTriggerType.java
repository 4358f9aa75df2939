// Stand-in for the host application's type oracle.bpm.project.model.processes.EventTriggerType.
package oracle.bpm.project.model.processes;

public enum EventTriggerType {
    NONE,
    MESSAGE,
    TIMER,
    ERROR,
    COMPENSATION,
    LINK
}
