// Stand-in for the host application's type oracle.bpm.project.model.processes.TimerEventDefinition.
package oracle.bpm.project.model.processes;

import oracle.bpm.lib.XPathExpression;

/**
 * A timer whose time cycle is an XPath expression, such as the literal {@code 'PT2H'}.
 */
public class TimerEventDefinition extends EventDefinition {

    private final XPathExpression timeCycleExpression;

    public TimerEventDefinition(XPathExpression timeCycleExpression) {
        super(EventTriggerType.TIMER);
        this.timeCycleExpression = timeCycleExpression;
    }

    public XPathExpression getTimeCycleExpression() {
        return timeCycleExpression;
    }
}
