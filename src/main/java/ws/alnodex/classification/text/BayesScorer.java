package ws.alnodex.classification.text;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import ws.alnodex.classification.text.AlnodexTextClassifier.Scorer;
import ws.alnodex.core.CategoryEntries;
import ws.alnodex.helper.collection.Bag;

/**
 * A naïve Bayes scorer (multinomial) over the known terms of a text, the log scores turned into
 * probabilities by softmax.
 */
public class BayesScorer implements Scorer {

    /** The variants of the formula. */
    public enum Options {
        /** Add-one smoothing of the term counts (otherwise 0.01 is added). */
        LAPLACE,
        /** Complement naïve Bayes: a category scores by how unlikely the terms are in all others. */
        COMPLEMENT,
        /** A term weighs by its frequency in the text (otherwise once). */
        FREQUENCIES,
        /** The categories' priors are added. */
        PRIORS
    }

    private final Set<Options> options;

    public BayesScorer(Options... options) {
        this.options = options.length == 0 ? EnumSet.noneOf(Options.class) : EnumSet.of(options[0], options);
    }

    @Override
    public CategoryEntries score(Bag<String> terms, DictionaryModel model) {
        double alpha = options.contains(Options.LAPLACE) ? 1 : 0.01;
        boolean complement = options.contains(Options.COMPLEMENT);
        double vocabulary = model.getNumUniqTerms();
        CategoryEntries termCounts = model.getTermCounts();
        CategoryEntries documentCounts = model.getDocumentCounts();
        Map<String, Double> logScores = new LinkedHashMap<>();
        for (String category : model.getCategories()) {
            double logScore = options.contains(Options.PRIORS) ? Math.log(documentCounts.getProbability(category)) : 0;
            double categoryTotal = complement ? termCounts.getTotalCount() - termCounts.getCount(category)
                    : termCounts.getCount(category);
            for (Map.Entry<String, Integer> term : terms.unique()) {
                CategoryEntries entries = model.getCategoryEntries(term.getKey());
                if (entries.getTotalCount() == 0) {
                    continue;
                }
                double count = complement ? entries.getTotalCount() - entries.getCount(category) : entries.getCount(category);
                double logProbability = Math.log((count + alpha) / (categoryTotal + alpha * vocabulary));
                double weight = options.contains(Options.FREQUENCIES) ? term.getValue() : 1;
                logScore += (complement ? -1 : 1) * weight * logProbability;
            }
            logScores.put(category, logScore);
        }
        return softmax(logScores);
    }

    static CategoryEntries softmax(Map<String, Double> logScores) {
        double max = logScores.values().stream().mapToDouble(Double::doubleValue).max().orElse(0);
        Map<String, Double> scores = new LinkedHashMap<>();
        logScores.forEach((category, logScore) -> scores.put(category, Math.exp(logScore - max)));
        return CategoryEntries.fromScores(scores);
    }

}
