package ws.alnodex.core;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Categories with probabilities and counts, e.g. a classification result or the counts of a term
 * in each category. Categories absent here have probability 0 and count 0.
 */
public final class CategoryEntries implements Iterable<Category>, Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Category> categories = new LinkedHashMap<>();

    private final long totalCount;

    private CategoryEntries(Map<String, Category> categories) {
        this.categories.putAll(categories);
        this.totalCount = categories.values().stream().mapToLong(Category::getCount).sum();
    }

    /**
     * @param counts The count of each category.
     * @return The entries with these counts; each probability is its share of the total.
     */
    public static CategoryEntries fromCounts(Map<String, ? extends Number> counts) {
        double total = counts.values().stream().mapToDouble(Number::doubleValue).sum();
        Map<String, Category> categories = new LinkedHashMap<>();
        counts.forEach((name, count) -> categories.put(name,
                new Category(name, total == 0 ? 0 : count.doubleValue() / total, count.longValue())));
        return new CategoryEntries(categories);
    }

    /**
     * @param scores A non-negative score of each category.
     * @return The entries with the scores normalized to probabilities (equal ones when all are 0)
     *         and count 0.
     */
    public static CategoryEntries fromScores(Map<String, Double> scores) {
        double total = scores.values().stream().mapToDouble(Double::doubleValue).sum();
        Map<String, Category> categories = new LinkedHashMap<>();
        scores.forEach((name, score) -> categories.put(name,
                new Category(name, total > 0 ? score / total : 1.0 / scores.size(), 0)));
        return new CategoryEntries(categories);
    }

    public double getProbability(String categoryName) {
        Category category = categories.get(categoryName);
        return category == null ? 0 : category.getProbability();
    }

    public long getCount(String categoryName) {
        Category category = categories.get(categoryName);
        return category == null ? 0 : category.getCount();
    }

    /** @return The sum of all counts. */
    public long getTotalCount() {
        return totalCount;
    }

    /** @return The name of the category with the highest probability (the first of ties), or <code>null</code> when empty. */
    public String getMostLikelyCategory() {
        Category best = null;
        for (Category category : categories.values()) {
            if (best == null || category.getProbability() > best.getProbability()) {
                best = category;
            }
        }
        return best == null ? null : best.getName();
    }

    public int size() {
        return categories.size();
    }

    @Override
    public Iterator<Category> iterator() {
        return categories.values().iterator();
    }

    @Override
    public String toString() {
        return categories.values().toString();
    }

}
