/* Stand-in for KNIME's API (org.knime.core.node.streamable.RowInput): written from this project's callers. */
package org.knime.core.node.streamable;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;

/** Rows coming into a streaming operator one at a time. */
public abstract class RowInput implements PortInput {

    /** @return The spec of the rows. */
    public abstract DataTableSpec getDataTableSpec();

    /**
     * @return The next row, or <code>null</code> when there are no more.
     * @throws InterruptedException When interrupted while waiting.
     */
    public abstract DataRow poll() throws InterruptedException;

    /** Closes the input. */
    public abstract void close();

}
