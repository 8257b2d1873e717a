package ws.alnodex.helper.collection;

import java.util.List;

/**
 * Helpers for collections.
 */
public final class CollectionHelper {

    private CollectionHelper() {
    }

    /**
     * @param list A list.
     * @return Its last element, or <code>null</code> when it is empty.
     */
    public static <T> T getLast(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }
}
