/* Stand-in for KNIME's API (org.knime.core.node.streamable.DataTableRowInput): written from this project's callers. */
package org.knime.core.node.streamable;

import java.util.Iterator;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTable;
import org.knime.core.data.DataTableSpec;

/** Streams the rows of a table. */
public class DataTableRowInput extends RowInput {

    private final DataTable table;
    private final Iterator<DataRow> iterator;

    /** @param table The table to stream. */
    public DataTableRowInput(DataTable table) {
        this.table = table;
        this.iterator = table.iterator();
    }

    @Override
    public DataTableSpec getDataTableSpec() {
        return table.getDataTableSpec();
    }

    @Override
    public DataRow poll() {
        return iterator.hasNext() ? iterator.next() : null;
    }

    @Override
    public void close() {
        // nothing to release: the table stays in memory
    }

}
