// Stand-in for the host application's type oracle.bpm.util.CalendarRule: the working calendar
// that a flow node's settings may name. The project's code only keeps it.
package oracle.bpm.util;

public class CalendarRule {
}
