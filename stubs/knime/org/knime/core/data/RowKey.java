/* Stand-in for KNIME's API (org.knime.core.data.RowKey): written from this project's callers. */
package org.knime.core.data;

import java.io.Serializable;
import java.util.Objects;

/** The identifier of a table row. */
public final class RowKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;

    /** @param key the key string, not null */
    public RowKey(final String key) {
        this.key = Objects.requireNonNull(key, "Row key must not be null.");
    }

    /**
     * @param index a row index
     * @return the key "Row" + index
     */
    public static RowKey createRowKey(final long index) {
        return new RowKey("Row" + index);
    }

    /** @return the key string */
    public String getString() {
        return key;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof RowKey other && other.key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key;
    }
}
