package ws.alnodex.classification.featureselection;

import java.util.Collection;

import ws.alnodex.core.Instance;
import ws.alnodex.helper.ProgressReporter;

/**
 * Scores the features of labelled instances by how much they tell about the category.
 */
public interface FeatureRanker {

    /**
     * @param dataset The instances.
     * @param progress Receives one step per feature.
     * @return The ranking of all features that occur in the instances.
     */
    FeatureRanking rankFeatures(Collection<? extends Instance> dataset, ProgressReporter progress);

}
