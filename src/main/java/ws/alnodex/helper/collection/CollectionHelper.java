package ws.alnodex.helper.collection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Conversion and filtering of collections.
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
     * @param iterable The elements.
     * @param function The conversion.
     * @return A view of the elements converted one by one while iterating (nothing is copied).
     */
    public static <F, T> Iterable<T> convert(Iterable<F> iterable, Function<? super F, ? extends T> function) {
        return () -> {
            Iterator<F> iterator = iterable.iterator();
            return new Iterator<T>() {
                @Override
                public boolean hasNext() {
                    return iterator.hasNext();
                }

                @Override
                public T next() {
                    return function.apply(iterator.next());
                }
            };
        };
    }

    /**
     * @param iterable The elements.
     * @param function The conversion.
     * @return A new list of the converted elements.
     */
    public static <F, T> List<T> convertList(Iterable<F> iterable, Function<? super F, ? extends T> function) {
        List<T> result = new ArrayList<>();
        for (F item : iterable) {
            result.add(function.apply(item));
        }
        return result;
    }

    /**
     * @param iterable The elements.
     * @param filter Accepts the elements to keep.
     * @return A view of the accepted elements, filtered while iterating (nothing is copied).
     */
    public static <T> Iterable<T> filter(Iterable<T> iterable, Predicate<? super T> filter) {
        return () -> {
            Iterator<T> iterator = iterable.iterator();
            return new AbstractIterator2<T>() {
                @Override
                protected T getNext() {
                    while (iterator.hasNext()) {
                        T item = iterator.next();
                        if (filter.test(item)) {
                            return item;
                        }
                    }
                    return finished();
                }
            };
        };
    }

}
