/* Stand-in for KNIME's API (org.knime.core.node.ExecutionContext): written from this project's callers. */
package org.knime.core.node;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTable;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.container.ColumnRearranger;

/** An execution monitor that also creates tables; the host creates one per node execution. */
public class ExecutionContext extends ExecutionMonitor {

    /** A context with its own progress monitor. */
    public ExecutionContext() {
        super();
    }

    private ExecutionContext(final ExecutionMonitor parent, final double fraction) {
        super(parent, fraction);
    }

    /**
     * @param spec the spec of the table
     * @return a new, open container
     */
    public BufferedDataContainer createDataContainer(final DataTableSpec spec) {
        return new BufferedDataContainer(spec);
    }

    /**
     * Applies a rearranger to all rows of a table.
     *
     * @param in a table with the spec the rearranger was created with
     * @param rearranger the rearranger
     * @param exec the monitor for progress and cancellation
     * @return the rearranged table (with domains computed for the new spec)
     * @throws CanceledExecutionException if canceled
     */
    public BufferedDataTable createColumnRearrangeTable(final BufferedDataTable in, final ColumnRearranger rearranger,
        final ExecutionMonitor exec) throws CanceledExecutionException {
        BufferedDataContainer container = createDataContainer(rearranger.createSpec());
        rearranger.applyToTable(in, in.size(), exec, container::addRowToTable);
        container.close();
        return container.getTable();
    }

    /**
     * @param table any table
     * @param exec the monitor for progress and cancellation
     * @return a buffered copy of the table
     * @throws CanceledExecutionException if canceled
     */
    public BufferedDataTable createBufferedDataTable(final DataTable table, final ExecutionMonitor exec)
        throws CanceledExecutionException {
        BufferedDataContainer container = createDataContainer(table.getDataTableSpec());
        for (DataRow row : table) {
            exec.checkCanceled();
            container.addRowToTable(row);
        }
        container.close();
        return container.getTable();
    }

    /**
     * @param fraction the part of this context's progress range the sub-context covers
     * @return a sub-execution context
     */
    public ExecutionContext createSubExecutionContext(final double fraction) {
        return new ExecutionContext(this, fraction);
    }
}
