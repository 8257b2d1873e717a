/* Stand-in for KNIME's API (org.knime.core.data.RowIterator): written from this project's callers. */
package org.knime.core.data;

import java.util.Iterator;

/** Iterator over the rows of a {@link DataTable}. */
public abstract class RowIterator implements Iterator<DataRow> {

    /**
     * @param rows the rows to iterate
     * @return a row iterator over them
     */
    public static RowIterator of(final Iterator<? extends DataRow> rows) {
        return new RowIterator() {
            @Override
            public boolean hasNext() {
                return rows.hasNext();
            }

            @Override
            public DataRow next() {
                return rows.next();
            }
        };
    }
}
