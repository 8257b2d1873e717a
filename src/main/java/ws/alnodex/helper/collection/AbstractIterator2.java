package ws.alnodex.helper.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator whose subclasses give one element after the other from {@link #getNext()} and call
 * {@link #finished()} when there is none left.
 *
 * @param <T> The type of the elements.
 */
public abstract class AbstractIterator2<T> implements Iterator<T> {

    private T next;

    private boolean fetched;

    private boolean finished;

    /** @return The next element, or the result of {@link #finished()}. */
    protected abstract T getNext();

    /** @return <code>null</code>; marks the iteration as ended. */
    protected final T finished() {
        finished = true;
        return null;
    }

    @Override
    public final boolean hasNext() {
        if (!fetched && !finished) {
            next = getNext();
            fetched = true;
        }
        return !finished;
    }

    @Override
    public final T next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        T result = next;
        next = null;
        fetched = false;
        return result;
    }

}
