/* Stand-in for KNIME's API (org.knime.core.data.container.ContainerTable): written from this project's callers. */
package org.knime.core.data.container;

import java.util.List;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataTable;
import org.knime.core.data.RowIterator;

/** A table filled by a {@link DataContainer} (or read back by {@link DataContainer#readFromZip}). */
public final class ContainerTable implements DataTable {

    private final DataTableSpec spec;

    private List<DataRow> rows;

    ContainerTable(final DataTableSpec spec, final List<DataRow> rows) {
        this.spec = spec;
        this.rows = List.copyOf(rows);
    }

    @Override
    public DataTableSpec getDataTableSpec() {
        return spec;
    }

    /** @return the number of rows */
    public long size() {
        return rows.size();
    }

    @Override
    public RowIterator iterator() {
        return RowIterator.of(rows.iterator());
    }

    /** Releases the rows; the table is not used afterwards. */
    public void clear() {
        rows = List.of();
    }
}
