package fuego.simulation;

import java.util.Random;

import oracle.bpm.project.model.simulation.Distribution;
import oracle.bpm.project.model.simulation.DistributionType;

/**
 * Base of the distributions of time intervals, drawn around a mean with a standard deviation, both
 * in microseconds. A new distribution has a mean and a deviation of zero, so it takes no time.
 */
public abstract class AbstractDistribution implements Distribution {

    protected long mean;
    protected long deviation;

    public static AbstractDistribution create(DistributionType type) {
        return switch (type) {
            case NORMAL -> new NormalDistribution();
        };
    }

    public void setMean(long mean) {
        this.mean = mean;
    }

    public void setDeviation(long deviation) {
        this.deviation = deviation;
    }

    private static final class NormalDistribution extends AbstractDistribution {

        public DistributionType getType() {
            return DistributionType.NORMAL;
        }

        /**
         * A draw below zero gives zero, so time never runs backwards.
         */
        public long next(Random random, long currentTime) {
            return Math.max(0, Math.round(mean + deviation * random.nextGaussian()));
        }
    }
}
