/* Stand-in for KNIME's API (org.knime.core.data.append.AppendedColumnRow): written from this project's callers. */
package org.knime.core.data.append;

import java.util.Objects;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataRow;
import org.knime.core.data.RowKey;

/** A row made of a base row's cells followed by appended cells, optionally under a new key. */
public class AppendedColumnRow implements DataRow {

    private final RowKey key;

    private final DataRow base;

    private final DataCell[] appended;

    /**
     * @param key the new row key
     * @param base the row whose cells come first
     * @param appended the cells appended after them
     */
    public AppendedColumnRow(final RowKey key, final DataRow base, final DataCell... appended) {
        this.key = Objects.requireNonNull(key, "Row key must not be null.");
        this.base = Objects.requireNonNull(base, "Base row must not be null.");
        this.appended = appended.clone();
        for (int i = 0; i < this.appended.length; i++) {
            Objects.requireNonNull(this.appended[i], "Appended cell at index " + i + " is null.");
        }
    }

    /**
     * @param base the row whose key and cells come first
     * @param appended the cells appended after them
     */
    public AppendedColumnRow(final DataRow base, final DataCell... appended) {
        this(base.getKey(), base, appended);
    }

    @Override
    public RowKey getKey() {
        return key;
    }

    @Override
    public int getNumCells() {
        return base.getNumCells() + appended.length;
    }

    @Override
    public DataCell getCell(final int index) {
        int baseCount = base.getNumCells();
        return index < baseCount ? base.getCell(index) : appended[index - baseCount];
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(key.toString()).append(": [");
        for (int i = 0; i < getNumCells(); i++) {
            sb.append(i > 0 ? ", " : "").append(getCell(i));
        }
        return sb.append(']').toString();
    }
}
