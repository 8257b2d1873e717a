package ws.alnodex.helper.collection;

import java.util.List;

/**
 * Helpers for collections.
 */
public final class CollectionHelper {

    private CollectionHelper() {
        // no instances
    }

    /**
     * @param list A list.
     * @return The list's last element, or <code>null</code> when the list is empty.
     */
    public static <T> T getLast(List<T> list) {
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

}
