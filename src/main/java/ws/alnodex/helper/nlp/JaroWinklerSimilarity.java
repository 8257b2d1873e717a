package ws.alnodex.helper.nlp;

import ws.alnodex.helper.functional.Distance;

/**
 * The Jaro-Winkler metric between two strings, as a distance: one minus the Jaro-Winkler
 * similarity, from 0 (equal strings) to 1 (nothing in common). The similarity is computed by
 * commons-text.
 */
public class JaroWinklerSimilarity implements Distance<String> {

    private final org.apache.commons.text.similarity.JaroWinklerSimilarity similarity =
            new org.apache.commons.text.similarity.JaroWinklerSimilarity();

    @Override
    public double getDistance(String s1, String s2) {
        return 1 - similarity.apply(s1, s2);
    }

}
