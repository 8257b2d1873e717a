package ws.alnodex.classification.text;

import java.io.Serializable;
import java.util.List;

import ws.alnodex.core.CategoryEntries;

/**
 * A trained text classification model: for each term, in how many training documents of each
 * category it occurs (weighted); for each category, its number of documents. Iterates its terms in
 * sorted order.
 */
public interface DictionaryModel extends Iterable<DictionaryModel.DictionaryEntry>, Serializable {

    /** A term with its counts in each category. */
    interface DictionaryEntry {

        String getTerm();

        /** @return The term's counts by category; probabilities are each category's share. */
        CategoryEntries getCategoryEntries();

    }

    /** @return The model's name, or <code>null</code>. */
    String getName();

    /** @return The setting the terms were made with. */
    FeatureSetting getFeatureSetting();

    /** @return The category names, sorted. */
    List<String> getCategories();

    default int getNumCategories() {
        return getCategories().size();
    }

    /** @return The number of distinct terms. */
    int getNumUniqTerms();

    /** @return The number of terms the model iterates, each once. */
    default int getNumTerms() {
        return getNumUniqTerms();
    }

    /** @return The number of (term, category) pairs with a count. */
    int getNumEntries();

    /** @return The term's counts by category; empty for an unknown term. */
    CategoryEntries getCategoryEntries(String term);

    /** @return The documents of each category; probabilities are the priors. */
    CategoryEntries getDocumentCounts();

    /** @return For each category, the sum of its term counts. */
    CategoryEntries getTermCounts();

}
