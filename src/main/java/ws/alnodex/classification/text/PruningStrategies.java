package ws.alnodex.classification.text;

import java.util.function.Predicate;

import ws.alnodex.core.Category;
import ws.alnodex.core.CategoryEntries;

/**
 * Predicates on a term's category entries for {@link DictionaryTrieModel.Builder#setPruningStrategy}:
 * the terms they reject are left out.
 */
public final class PruningStrategies {

    private PruningStrategies() {
    }

    /** @return A predicate that keeps terms counted at least <code>minCount</code> times in all. */
    public static Predicate<CategoryEntries> termCount(int minCount) {
        return entries -> entries.getTotalCount() >= minCount;
    }

    /**
     * Keeps terms whose information gain about the category (in bits; term present or absent in a
     * document, over the model's documents) is at least a minimum.
     */
    public static final class InformationGainPruningStrategy implements Predicate<CategoryEntries> {

        private final CategoryEntries documentCounts;
        private final double minInformationGain;

        public InformationGainPruningStrategy(DictionaryModel model, double minInformationGain) {
            this.documentCounts = model.getDocumentCounts();
            this.minInformationGain = minInformationGain;
        }

        @Override
        public boolean test(CategoryEntries entries) {
            return informationGain(entries) >= minInformationGain;
        }

        double informationGain(CategoryEntries entries) {
            double numDocs = documentCounts.getTotalCount();
            double withTerm = entries.getTotalCount();
            double withoutTerm = numDocs - withTerm;
            double classEntropy = 0, entropyWith = 0, entropyWithout = 0;
            for (Category category : documentCounts) {
                double with = entries.getCount(category.getName());
                classEntropy -= plogp(category.getCount() / numDocs);
                entropyWith -= withTerm > 0 ? plogp(with / withTerm) : 0;
                entropyWithout -= withoutTerm > 0 ? plogp((category.getCount() - with) / withoutTerm) : 0;
            }
            return classEntropy - withTerm / numDocs * entropyWith - withoutTerm / numDocs * entropyWithout;
        }

        private static double plogp(double p) {
            return p <= 0 ? 0 : p * Math.log(p) / Math.log(2);
        }

    }

}
