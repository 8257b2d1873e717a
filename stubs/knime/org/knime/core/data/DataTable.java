/* Stand-in for KNIME's API (org.knime.core.data.DataTable): written from this project's callers. */
package org.knime.core.data;

/** A table: a spec and iterable rows. */
public interface DataTable extends Iterable<DataRow> {

    /** @return the table's spec */
    DataTableSpec getDataTableSpec();

    @Override
    RowIterator iterator();
}
