/*
 * Holds an extra scorer that compares the text's term distribution with each category's smoothed
 * term distribution and turns the negative divergences into probabilities with
 * BayesScorer.softmax.
 */
package ws.alnodex.classification.text;

import java.util.LinkedHashMap;
import java.util.Map;

import ws.alnodex.classification.text.AlnodexTextClassifier.Scorer;
import ws.alnodex.core.CategoryEntries;
import ws.alnodex.helper.collection.Bag;

/**
 * Scorers beside the default and the Bayes one.
 */
public final class ExperimentalScorers {

    private ExperimentalScorers() {
    }

    /**
     * Scores each category by the Kullback-Leibler divergence of its (add-one smoothed) term
     * distribution from the text's distribution of known terms; the smaller the divergence, the
     * likelier the category (softmax of the negative divergences).
     */
    public static final class KLScorer implements Scorer {

        public static final KLScorer INSTANCE = new KLScorer();

        private KLScorer() {
        }

        @Override
        public CategoryEntries score(Bag<String> terms, DictionaryModel model) {
            // Terms with no count in the model are skipped, so p is spread over known terms only
            // and sums to 1 over them.
            Map<String, CategoryEntries> known = new LinkedHashMap<>();
            Map<String, Integer> frequencies = new LinkedHashMap<>();
            for (Map.Entry<String, Integer> term : terms.unique()) {
                CategoryEntries entries = model.getCategoryEntries(term.getKey());
                if (entries.getTotalCount() > 0) {
                    known.put(term.getKey(), entries);
                    frequencies.put(term.getKey(), term.getValue());
                }
            }
            double total = frequencies.values().stream().mapToInt(Integer::intValue).sum();
            CategoryEntries termCounts = model.getTermCounts();
            Map<String, Double> negativeDivergences = new LinkedHashMap<>();
            for (String category : model.getCategories()) {
                double divergence = 0;
                // Add-one smoothing adds one count per distinct term of the model: 10 term counts
                // and 5 terms give 15, and a term counted 2 times there gets q = 3/15 = 0.2.
                double categoryTotal = termCounts.getCount(category) + model.getNumUniqTerms();
                for (Map.Entry<String, CategoryEntries> term : known.entrySet()) {
                    double p = frequencies.get(term.getKey()) / total;
                    double q = (term.getValue().getCount(category) + 1) / categoryTotal;
                    divergence += p * Math.log(p / q);
                }
                // With no known terms the inner loop is empty and every category gets 0.
                negativeDivergences.put(category, -divergence);
            }
            return BayesScorer.softmax(negativeDivergences);
        }

    }

}
