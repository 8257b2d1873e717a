package ws.alnodex.helper.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A map holding a list of values per key, in insertion order.
 *
 * @param <K> The key type.
 * @param <V> The value type.
 */
public class MultiMap<K, V> extends LinkedHashMap<K, List<V>> {

    private static final long serialVersionUID = 1L;

    /**
     * Adds a value to the list of a key, creating the list when the key is new.
     *
     * @param key The key.
     * @param value The value to add.
     */
    public void add(K key, V value) {
        computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    /**
     * @param key The key.
     * @return The values of the key, an empty list when it has none.
     */
    public List<V> getValues(Object key) {
        return getOrDefault(key, Collections.emptyList());
    }

    /** @return All values of all keys, key by key. */
    public List<V> allValues() {
        List<V> values = new ArrayList<>();
        values().forEach(values::addAll);
        return values;
    }

}
