/* Stand-in for KNIME's API (org.knime.core.node.util.filter.InputFilter): written from this project's callers. */
package org.knime.core.node.util.filter;

/**
 * Decides for each input item whether it starts out included when a filter's defaults are taken
 * from an input.
 *
 * @param <T> the kind of input item (e.g. a column spec)
 */
public interface InputFilter<T> {

    /**
     * @param item an input item
     * @return whether the item goes to the include list
     */
    boolean include(T item);
}
