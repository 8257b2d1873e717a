/*
 * Keeps no state beyond its final fields: each comparison builds both vectors anew and divides
 * their dot product by the product of their lengths.
 */
package ws.alnodex.extraction.text.similarity;

import java.util.HashMap;
import java.util.Map;

import ws.alnodex.classification.text.FeatureSetting;
import ws.alnodex.classification.text.Preprocessor;
import ws.alnodex.extraction.feature.TermCorpus;
import ws.alnodex.helper.nlp.StringMetric;

/**
 * The cosine similarity of two texts' TF-IDF vectors: terms from the feature setting's
 * {@link Preprocessor}, term frequencies (or 1 when binarized) times the corpus's inverse document
 * frequencies. 0 when a text has no terms; thread-safe.
 */
public class TfIdfSimilarity implements StringMetric {

    private final Preprocessor preprocessor;
    private final TermCorpus corpus;
    private final boolean binarize;

    public TfIdfSimilarity(FeatureSetting featureSetting, TermCorpus corpus, boolean binarize) {
        this.preprocessor = new Preprocessor(featureSetting);
        this.corpus = corpus;
        this.binarize = binarize;
    }

    private Map<String, Double> vector(String text) {
        Map<String, Double> frequencies = new HashMap<>();
        // With binarize the merge keeps the first 1.0, so a repeated term still counts once;
        // otherwise the counts add up.
        preprocessor.apply(text).forEachRemaining(term -> frequencies.merge(term, 1.0, binarize ? (a, b) -> a : Double::sum));
        frequencies.replaceAll((term, tf) -> tf * corpus.getIdf(term));
        return frequencies;
    }

    @Override
    public double getSimilarity(String s1, String s2) {
        Map<String, Double> v1 = vector(s1), v2 = vector(s2);
        double dot = 0;
        for (Map.Entry<String, Double> entry : v1.entrySet()) {
            // Only the first text's terms are summed; a term missing from the second adds 0.
            dot += entry.getValue() * v2.getOrDefault(entry.getKey(), 0.0);
        }
        // With idf 1, "a a b" against "a" gives {a:2,b:1} and {a:1}, dot 2, so 2/√5 ≈ 0.89, or
        // 1/√2 ≈ 0.71 binarized. A zero product, from no terms or all-zero idfs, gives 0 instead
        // of NaN.
        double norms = norm(v1) * norm(v2);
        return norms == 0 ? 0 : dot / norms;
    }

    private static double norm(Map<String, Double> vector) {
        return Math.sqrt(vector.values().stream().mapToDouble(v -> v * v).sum());
    }

}
