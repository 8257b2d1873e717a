/* Stand-in for KNIME's API (org.knime.core.node.property.hilite.KeyEvent): written from this project's callers. */
package org.knime.core.node.property.hilite;

import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.Set;

import org.knime.core.data.RowKey;

/**
 * A hilite event: the row keys whose hilite state changed.
 */
public final class KeyEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Set<RowKey> keys;

    /**
     * @param source the handler that fires the event
     * @param keys the row keys concerned
     */
    public KeyEvent(final Object source, final Set<RowKey> keys) {
        super(source);
        this.keys = Collections.unmodifiableSet(new LinkedHashSet<>(keys));
    }

    /** @return whether no row key is concerned */
    public boolean isEmpty() {
        return keys.isEmpty();
    }
}
