package ws.alnodex.helper.collection;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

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

    /**
     * @param iterable The items.
     * @param function Converts one item.
     * @return A new list of the converted items, in order.
     */
    public static <I, O> List<O> convertList(Iterable<I> iterable, Function<? super I, O> function) {
        List<O> result = new ArrayList<>();
        for (I item : iterable) {
            result.add(function.apply(item));
        }
        return result;
    }
}
