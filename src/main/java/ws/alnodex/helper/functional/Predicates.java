package ws.alnodex.helper.functional;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Common predicates and their combination.
 */
public final class Predicates {

    /** Accepts every object except <code>null</code>. */
    public static final Predicate<Object> NOT_NULL = Objects::nonNull;

    private Predicates() {
    }

    /**
     * @param predicates The predicates to join.
     * @return A predicate that accepts what all the given ones accept; with none, it accepts all.
     */
    public static <T> Predicate<T> and(Collection<? extends Predicate<? super T>> predicates) {
        List<Predicate<? super T>> all = new ArrayList<>(predicates);
        return item -> all.stream().allMatch(p -> p.test(item));
    }

}
