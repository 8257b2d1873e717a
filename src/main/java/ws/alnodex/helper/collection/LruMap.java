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
public class LruMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    private final int maxEntries;

    /**
     * @param maxEntries The number of entries the map keeps at most.
     */
    public LruMap(int maxEntries) {
        super(16, 0.75f, true);
        this.maxEntries = maxEntries;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxEntries;
    }

}
