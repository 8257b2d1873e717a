/* Stand-in for KNIME's API (org.knime.core.data.DataRow): written from this project's callers. */
package org.knime.core.data;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** A table row: a key and a fixed number of cells. */
public interface DataRow extends Iterable<DataCell> {

    /** @return the row key */
    RowKey getKey();

    /** @return the number of cells */
    int getNumCells();

    /**
     * @param index a cell index
     * @return the cell at the index
     */
    DataCell getCell(int index);

    @Override
    default Iterator<DataCell> iterator() {
        return new Iterator<>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < getNumCells();
            }

            @Override
            public DataCell next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return getCell(next++);
            }
        };
    }
}
