/* Stand-in for KNIME's API (org.knime.base.data.filter.column.FilterColumnTable): written from this project's callers. */
package org.knime.base.data.filter.column;

import java.util.Arrays;
import java.util.stream.IntStream;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTable;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.RowIterator;
import org.knime.core.data.def.DefaultRow;

/** A view of a table that keeps (or drops) the columns at given indices; rows keep their keys. */
public final class FilterColumnTable implements DataTable {

    private final DataTable table;

    private final int[] kept;

    private final DataTableSpec spec;

    /**
     * @param table the table
     * @param include whether the indices name the columns to keep (or the ones to drop)
     * @param columns the column indices
     */
    public FilterColumnTable(final DataTable table, final boolean include, final int... columns) {
        this.table = table;
        this.kept = keptIndices(table.getDataTableSpec(), include, columns);
        this.spec = createFilterTableSpec(table.getDataTableSpec(), include, columns);
    }

    private static int[] keptIndices(final DataTableSpec spec, final boolean include, final int[] columns) {
        return include ? columns.clone()
            : IntStream.range(0, spec.getNumColumns()).filter(i -> Arrays.stream(columns).noneMatch(c -> c == i)).toArray();
    }

    /**
     * @param spec a spec
     * @param include whether the indices name the columns to keep (or the ones to drop)
     * @param columns the column indices
     * @return the spec of the kept columns, in their order
     */
    public static DataTableSpec createFilterTableSpec(final DataTableSpec spec, final boolean include,
        final int... columns) {
        return new DataTableSpec(spec.getName(),
            Arrays.stream(keptIndices(spec, include, columns)).mapToObj(spec::getColumnSpec).toArray(DataColumnSpec[]::new));
    }

    @Override
    public DataTableSpec getDataTableSpec() {
        return spec;
    }

    @Override
    public RowIterator iterator() {
        RowIterator rows = table.iterator();
        return new RowIterator() {
            @Override
            public boolean hasNext() {
                return rows.hasNext();
            }

            @Override
            public DataRow next() {
                DataRow row = rows.next();
                return new DefaultRow(row.getKey(), Arrays.stream(kept).mapToObj(row::getCell).toArray(DataCell[]::new));
            }
        };
    }
}
