/* Stand-in for KNIME's API (org.knime.core.node.ExecutionContext): written from this project's callers. */
package org.knime.core.node;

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
     * @param fraction the part of this context's progress range the sub-context covers
     * @return a sub-execution context
     */
    public ExecutionContext createSubExecutionContext(final double fraction) {
        return new ExecutionContext(this, fraction);
    }

    /**
     * @param relativePath the file store's name, unique within this context
     * @return a new file store: a file under the KNIME temp directory's <code>filestores</code>,
     *         deleted when the JVM exits
     * @throws java.io.IOException if the file exists already or its directory cannot be made
     */
    public org.knime.core.data.filestore.FileStore createFileStore(final String relativePath)
        throws java.io.IOException {
        java.io.File file = new java.io.File(KNIMEConstants.getKNIMETempDir() + "/filestores", relativePath);
        if (!file.getParentFile().isDirectory() && !file.getParentFile().mkdirs() || file.exists()) {
            throw new java.io.IOException("Cannot create file store " + file);
        }
        file.deleteOnExit();
        return new org.knime.core.data.filestore.FileStore(file);
    }
}
