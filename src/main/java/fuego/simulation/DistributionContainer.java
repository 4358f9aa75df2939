package fuego.simulation;

import oracle.bpm.project.model.simulation.Distribution;
import oracle.bpm.project.model.simulation.DistributionType;

/**
 * Simulation settings that draw times from a distribution, and that keep the distributions
 * calculated from the data of past runs.
 */
public interface DistributionContainer {

    void setDistribution(Distribution distribution);

    Distribution getDistribution();

    void addCalculatedDistribution(Distribution distribution);

    void removeCalculatedDistribution(Distribution distribution);

    Distribution getCalculatedDistributionForType(DistributionType distributionType);

    Distribution[] getCalculatedDistributions();
}
