/*
 * Pairs a feature's name with its score, by which FeatureRanking sorts; toString renders
 * name=score, so a feature "len" scored 0.5 prints as len=0.5.
 */
package ws.alnodex.classification.featureselection;

/**
 * A feature with its score in a {@link FeatureRanking}.
 */
public final class RankedFeature {

    private final String name;
    private final double score;

    public RankedFeature(String name, double score) {
        this.name = name;
        this.score = score;
    }

    public String getName() {
        return name;
    }

    public double getScore() {
        return score;
    }

    @Override
    public String toString() {
        return name + "=" + score;
    }

}
