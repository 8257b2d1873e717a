/* Stand-in for KNIME's API (org.knime.core.node.BufferedDataContainer): written from this project's callers. */
package org.knime.core.node;

import java.util.List;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTable;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.container.DataContainer;

/** A data container whose table is a {@link BufferedDataTable}; created by {@link ExecutionContext#createDataContainer}. */
public class BufferedDataContainer extends DataContainer {

    BufferedDataContainer(final DataTableSpec spec) {
        super(spec);
    }

    @Override
    protected DataTable createTable(final DataTableSpec tableSpec, final List<DataRow> tableRows) {
        return new BufferedDataTable(tableSpec, tableRows);
    }

    @Override
    public BufferedDataTable getTable() {
        return (BufferedDataTable)super.getTable();
    }
}
