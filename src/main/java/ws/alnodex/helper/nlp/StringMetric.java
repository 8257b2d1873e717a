package ws.alnodex.helper.nlp;

import ws.alnodex.helper.functional.Distance;

/**
 * A similarity between two strings, from 0 (nothing in common) to 1 (the same); its distance is
 * one minus the similarity.
 */
public interface StringMetric extends Distance<String> {

    /**
     * @param s1 The first string.
     * @param s2 The second string.
     * @return The similarity between 0 and 1.
     */
    double getSimilarity(String s1, String s2);

    @Override
    default double getDistance(String s1, String s2) {
        return 1 - getSimilarity(s1, s2);
    }

}
