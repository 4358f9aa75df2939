// Stand-in for the host application's type oracle.bpm.lang.Interval.
package oracle.bpm.lang;

import java.time.Duration;
import java.time.format.DateTimeParseException;

/**
 * A span of time in microseconds.
 */
public final class Interval implements Comparable<Interval> {

    private final long microseconds;

    private Interval(long microseconds) {
        this.microseconds = microseconds;
    }

    public static Interval valueOf(long microseconds) {
        return new Interval(microseconds);
    }

    /**
     * Parses an xs:duration text such as {@code PT2H}.
     */
    public static Interval valueOf(String duration) throws FormatException {
        try {
            return new Interval(Duration.parse(duration).toNanos() / 1000);
        } catch (DateTimeParseException e) {
            throw new FormatException(e.getMessage());
        }
    }

    public long getTotalMicroseconds() {
        return microseconds;
    }

    public int compareTo(Interval other) {
        return Long.compare(microseconds, other.microseconds);
    }
}
