// Stand-in for the host application's type oracle.bpm.project.model.simulation.Distribution.
package oracle.bpm.project.model.simulation;

import java.util.Random;

/**
 * A probability distribution of time intervals.
 */
public interface Distribution {

    DistributionType getType();

    /**
     * @param random      the source of randomness
     * @param currentTime the current time, in microseconds
     * @return the next interval, in microseconds
     */
    long next(Random random, long currentTime);
}
