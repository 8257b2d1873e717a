package ws.alnodex.helper.collection;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A multiset: counts how often each item was added; items keep the order of their first addition.
 *
 * @param <T> The type of the items.
 */
public class Bag<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<T, Integer> counts = new LinkedHashMap<>();

    private int size;

    /** @param item The item to add once. */
    public void add(T item) {
        add(item, 1);
    }

    /**
     * @param item The item.
     * @param count How often to add it.
     */
    public void add(T item, int count) {
        counts.merge(item, count, Integer::sum);
        size += count;
    }

    /** @param items The items to add, each once. */
    public void addAll(Iterable<? extends T> items) {
        items.forEach(this::add);
    }

    /** @return The count of the item, 0 when it was not added. */
    public int count(T item) {
        return counts.getOrDefault(item, 0);
    }

    /** @return The sum of all counts. */
    public int size() {
        return size;
    }

    /** @return Each distinct item with its count (unmodifiable). */
    public Set<Map.Entry<T, Integer>> unique() {
        return Collections.unmodifiableMap(counts).entrySet();
    }

}
