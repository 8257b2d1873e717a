package ws.alnodex.classification.text;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ws.alnodex.core.Category;
import ws.alnodex.core.CategoryEntries;
import ws.alnodex.core.Instance;
import ws.alnodex.helper.collection.Bag;

/**
 * Trains a {@link DictionaryModel} from labelled texts and classifies texts with it. A text's terms
 * come from the {@link Preprocessor} of the feature setting; a {@link Scorer} turns them into the
 * categories' probabilities. Classifying is thread-safe.
 */
public class AlnodexTextClassifier {

    /** Scores the categories of a model for a text's terms; implementations are stateless. */
    public interface Scorer {

        /**
         * @param terms The text's terms with their frequencies.
         * @param model The model.
         * @return Each category of the model with its probability.
         */
        CategoryEntries score(Bag<String> terms, DictionaryModel model);

    }

    /**
     * Each known term adds to each category the square of the share of the term's documents that
     * belong to the category; the sums are normalized. Without a known term, the priors decide.
     */
    public static class DefaultScorer implements Scorer {

        @Override
        public CategoryEntries score(Bag<String> terms, DictionaryModel model) {
            Map<String, Double> scores = new LinkedHashMap<>();
            model.getCategories().forEach(c -> scores.put(c, 0.0));
            boolean matched = false;
            for (Map.Entry<String, Integer> term : terms.unique()) {
                for (Category category : model.getCategoryEntries(term.getKey())) {
                    scores.merge(category.getName(), category.getProbability() * category.getProbability(), Double::sum);
                    matched = true;
                }
            }
            if (!matched) {
                model.getDocumentCounts().forEach(c -> scores.put(c.getName(), c.getProbability()));
            }
            return CategoryEntries.fromScores(scores);
        }

    }

    private final FeatureSetting featureSetting;
    private final Scorer scorer;
    private final Preprocessor preprocessor;

    /** A classifier with the {@link DefaultScorer}. */
    public AlnodexTextClassifier(FeatureSetting featureSetting) {
        this(featureSetting, new DefaultScorer());
    }

    public AlnodexTextClassifier(FeatureSetting featureSetting, Scorer scorer) {
        this.featureSetting = featureSetting;
        this.scorer = scorer;
        this.preprocessor = new Preprocessor(featureSetting);
    }

    /**
     * Trains a model, iterating the instances once; exceptions of the iteration pass through.
     *
     * @param instances The texts with their categories and weights.
     * @return The model.
     */
    public DictionaryModel train(Iterable<Instance> instances) {
        DictionaryTrieModel.Builder builder = new DictionaryTrieModel.Builder().setFeatureSetting(featureSetting);
        for (Instance instance : instances) {
            List<String> terms = new ArrayList<>();
            preprocessor.apply(instance.getText()).forEachRemaining(terms::add);
            builder.addDocument(terms, instance.getCategory(), instance.getWeight());
        }
        return builder.create();
    }

    /**
     * @param text The text.
     * @param model The model, trained with this classifier's feature setting.
     * @return The probability of each category.
     */
    public CategoryEntries classify(String text, DictionaryModel model) {
        Bag<String> terms = new Bag<>();
        preprocessor.apply(text).forEachRemaining(terms::add);
        return scorer.score(terms, model);
    }

}
