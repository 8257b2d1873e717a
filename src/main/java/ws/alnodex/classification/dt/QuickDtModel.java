/*
 * A plain stand-in: a trained decision-tree model would outgrow every caller, so this is a small,
 * hand-set binary decision tree over named numeric features, whose leaves give the probability of
 * the positive class. The model files that the Scope Detector loads are Java-serialized trees of
 * this class (see README.md for how they were made).
 */
package ws.alnodex.classification.dt;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

/**
 * A binary decision tree for classification: each inner node compares one named feature with a
 * threshold and goes to its <code>below</code> child when the value is smaller, else to its
 * <code>atOrAbove</code> child; each leaf holds the probability of the positive class.
 */
public final class QuickDtModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String feature;
    private final double threshold;
    private final QuickDtModel below;
    private final QuickDtModel atOrAbove;
    private final double probability;

    private QuickDtModel(String feature, double threshold, QuickDtModel below, QuickDtModel atOrAbove,
            double probability) {
        this.feature = feature;
        this.threshold = threshold;
        this.below = below;
        this.atOrAbove = atOrAbove;
        this.probability = probability;
    }

    /**
     * @param probability The probability of the positive class, in [0, 1].
     * @return A leaf.
     */
    public static QuickDtModel leaf(double probability) {
        return new QuickDtModel(null, 0, null, null, probability);
    }

    /**
     * @param feature The feature's name.
     * @param threshold The threshold.
     * @param below The tree for values below the threshold.
     * @param atOrAbove The tree for values at or above it.
     * @return An inner node.
     */
    public static QuickDtModel split(String feature, double threshold, QuickDtModel below, QuickDtModel atOrAbove) {
        return new QuickDtModel(Objects.requireNonNull(feature), threshold, Objects.requireNonNull(below),
                Objects.requireNonNull(atOrAbove), Double.NaN);
    }

    /**
     * @param features The feature values by name; a missing feature counts as 0.
     * @return The probability of the positive class, in [0, 1].
     */
    public double getProbability(Map<String, Double> features) {
        QuickDtModel node = this;
        while (node.feature != null) {
            node = features.getOrDefault(node.feature, 0.0) < node.threshold ? node.below : node.atOrAbove;
        }
        return node.probability;
    }

    @Override
    public String toString() {
        return feature == null ? String.valueOf(probability)
                : "(" + feature + " < " + threshold + " ? " + below + " : " + atOrAbove + ")";
    }

}
