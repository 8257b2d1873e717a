/*
 * Keeps features sorted by score, highest first: the constructor copies the given collection,
 * sorts the copy and wraps it as unmodifiable, so later changes to the argument do not reach the
 * ranking.
 */
package ws.alnodex.classification.featureselection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Features ordered by their score, highest first.
 */
public final class FeatureRanking {

    private final List<RankedFeature> features;

    public FeatureRanking(Collection<RankedFeature> features) {
        List<RankedFeature> sorted = new ArrayList<>(features);
        // List.sort is stable, so features with equal scores keep their input order.
        sorted.sort(Comparator.comparingDouble(RankedFeature::getScore).reversed());
        this.features = Collections.unmodifiableList(sorted);
    }

    /** @return All features, highest score first. */
    public List<RankedFeature> getAll() {
        return features;
    }

}
