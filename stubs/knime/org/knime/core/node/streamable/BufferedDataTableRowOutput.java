/* Stand-in for KNIME's API (org.knime.core.node.streamable.BufferedDataTableRowOutput): written from this project's callers. */
package org.knime.core.node.streamable;

import org.knime.core.data.DataRow;
import org.knime.core.node.BufferedDataContainer;
import org.knime.core.node.BufferedDataTable;

/** Collects pushed rows into a table. */
public class BufferedDataTableRowOutput extends RowOutput {

    private final BufferedDataContainer container;

    /** @param container The container the rows go to. */
    public BufferedDataTableRowOutput(BufferedDataContainer container) {
        this.container = container;
    }

    @Override
    public void push(DataRow row) {
        container.addRowToTable(row);
    }

    @Override
    public void close() {
        container.close();
    }

    /** @return The table of the pushed rows, once closed. */
    public BufferedDataTable getDataTable() {
        return container.getTable();
    }

}
