/* Stand-in for KNIME's API (org.knime.core.data.def.DefaultRow): written from this project's callers. */
package org.knime.core.data.def;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataRow;
import org.knime.core.data.RowKey;

/** A row holding its key and a copy of its cells. */
public class DefaultRow implements DataRow {

    private final RowKey key;

    private final DataCell[] cells;

    /**
     * @param key the row key
     * @param cells the cells, none null
     */
    public DefaultRow(final RowKey key, final DataCell... cells) {
        this.key = Objects.requireNonNull(key, "Row key must not be null.");
        this.cells = cells.clone();
        for (int i = 0; i < this.cells.length; i++) {
            Objects.requireNonNull(this.cells[i], "Cell at index " + i + " is null.");
        }
    }

    /**
     * @param key the row key string
     * @param cells the cells
     */
    public DefaultRow(final String key, final DataCell... cells) {
        this(new RowKey(key), cells);
    }

    /**
     * @param key the row key
     * @param cells the cells
     */
    public DefaultRow(final RowKey key, final List<? extends DataCell> cells) {
        this(key, cells.toArray(new DataCell[0]));
    }

    /**
     * @param key the row key string
     * @param cells the cells
     */
    public DefaultRow(final String key, final List<? extends DataCell> cells) {
        this(new RowKey(key), cells);
    }

    @Override
    public RowKey getKey() {
        return key;
    }

    @Override
    public int getNumCells() {
        return cells.length;
    }

    @Override
    public DataCell getCell(final int index) {
        return cells[index];
    }

    @Override
    public String toString() {
        return key + ": " + Arrays.toString(cells);
    }
}
