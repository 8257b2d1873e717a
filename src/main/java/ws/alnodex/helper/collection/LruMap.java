package ws.alnodex.helper.collection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of limited size which drops its least recently used entry when a new entry exceeds the
 * size; e.g. a cache.
 *
 * @param <K> The key type.
 * @param <V> The value type.
 */
public final class LruMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    private final int maxEntries;

    /**
     * @param maxEntries The number of entries the map keeps at most.
     */
    public LruMap(int maxEntries) {
        this(maxEntries, true);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxEntries;
    }

    /**
     * @param maxEntries The most entries it keeps.
     * @return A map that drops the entry put in first when it is full.
     */
    public static <K, V> LruMap<K, V> insertionOrder(int maxEntries) {
        return new LruMap<>(maxEntries, false);
    }

    private LruMap(int maxEntries, boolean accessOrder) {
        super(16, 0.75f, accessOrder);
        this.maxEntries = maxEntries;
    }
}
