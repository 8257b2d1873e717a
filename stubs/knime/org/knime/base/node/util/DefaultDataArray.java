/* Stand-in for KNIME's API (org.knime.base.node.util.DefaultDataArray): written from this project's callers. */
package org.knime.base.node.util;

import java.util.ArrayList;
import java.util.List;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTable;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.RowIterator;

/** Holds a run of a table's rows in memory. */
public class DefaultDataArray implements DataArray {

    private final DataTableSpec spec;

    private final List<DataRow> rows = new ArrayList<>();

    /**
     * @param table the table
     * @param firstRow the first row to hold, counted from 1
     * @param numOfRows the number of rows to hold at most
     */
    public DefaultDataArray(final DataTable table, final int firstRow, final int numOfRows) {
        this.spec = table.getDataTableSpec();
        int index = 0;
        for (DataRow row : table) {
            if (++index >= firstRow && rows.size() < numOfRows) {
                rows.add(row);
            }
        }
    }

    @Override
    public DataTableSpec getDataTableSpec() {
        return spec;
    }

    @Override
    public RowIterator iterator() {
        return RowIterator.of(rows.iterator());
    }
}
