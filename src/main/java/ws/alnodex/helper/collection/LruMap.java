package ws.alnodex.helper.collection;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of bounded size which drops its eldest entry when an entry beyond the size is put.
 *
 * @param <K> The key type.
 * @param <V> The value type.
 */
public final class LruMap<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1L;

    private final int maxEntries;

    private LruMap(int maxEntries, boolean accessOrder) {
        super(16, 0.75f, accessOrder);
        this.maxEntries = maxEntries;
    }

    /**
     * @param maxEntries The most entries the map keeps.
     * @return A map that drops the entry put first.
     */
    public static <K, V> LruMap<K, V> insertionOrder(int maxEntries) {
        return new LruMap<>(maxEntries, false);
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxEntries;
    }

}
