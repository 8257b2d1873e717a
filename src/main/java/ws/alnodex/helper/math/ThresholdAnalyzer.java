package ws.alnodex.helper.math;

import java.util.Iterator;
import java.util.List;

/**
 * Collects (relevant, confidence) pairs and gives precision, recall, F1 and accuracy for the
 * thresholds 0, 1/n, ..., 1 of n bins, where a pair counts as retrieved when its confidence is at
 * least the threshold. Confidences outside [0, 1] are clamped.
 */
public class ThresholdAnalyzer implements Iterable<ThresholdAnalyzer.ThresholdEntry> {

    /** The figures at one threshold. */
    public static final class ThresholdEntry {

        private final double threshold, precision, recall, accuracy;

        ThresholdEntry(double threshold, int truePositives, int falsePositives, int falseNegatives, int total) {
            this.threshold = threshold;
            int retrieved = truePositives + falsePositives;
            int relevant = truePositives + falseNegatives;
            // nothing retrieved means no wrong retrieval: precision 1
            this.precision = retrieved == 0 ? 1 : (double) truePositives / retrieved;
            this.recall = relevant == 0 ? 1 : (double) truePositives / relevant;
            this.accuracy = total == 0 ? 0 : (double) (total - falsePositives - falseNegatives) / total;
        }

        public double getThreshold() {
            return threshold;
        }

        public double getPrecision() {
            return precision;
        }

        public double getRecall() {
            return recall;
        }

        /** @return The harmonic mean of precision and recall, 0 when both are 0. */
        public double getF1() {
            return precision + recall == 0 ? 0 : 2 * precision * recall / (precision + recall);
        }

        public double getAccuracy() {
            return accuracy;
        }

    }

    private final int numBins;

    /** Per bin, the relevant and the irrelevant pairs whose confidence falls in it. */
    private final int[] relevantCounts, irrelevantCounts;

    /** @param numBins The number of bins between 0 and 1. */
    public ThresholdAnalyzer(int numBins) {
        if (numBins < 1) {
            throw new IllegalArgumentException("numBins must be at least 1, was " + numBins);
        }
        this.numBins = numBins;
        this.relevantCounts = new int[numBins + 1];
        this.irrelevantCounts = new int[numBins + 1];
    }

    /**
     * @param relevant Whether the item is relevant.
     * @param confidence The confidence that it is.
     */
    public void add(boolean relevant, double confidence) {
        // the small addend keeps e.g. 0.29 * 100 = 28.999... in bin 29
        int bin = (int) Math.floor(Math.max(0, Math.min(1, confidence)) * numBins + 1e-9);
        (relevant ? relevantCounts : irrelevantCounts)[bin]++;
    }

    @Override
    public Iterator<ThresholdEntry> iterator() {
        int totalRelevant = 0, total = 0;
        for (int i = 0; i <= numBins; i++) {
            totalRelevant += relevantCounts[i];
            total += relevantCounts[i] + irrelevantCounts[i];
        }
        ThresholdEntry[] entries = new ThresholdEntry[numBins + 1];
        int truePositives = 0, falsePositives = 0;
        for (int i = numBins; i >= 0; i--) {
            truePositives += relevantCounts[i];
            falsePositives += irrelevantCounts[i];
            entries[i] = new ThresholdEntry((double) i / numBins, truePositives, falsePositives,
                    totalRelevant - truePositives, total);
        }
        return List.of(entries).iterator();
    }

}
