/* Stand-in for KNIME's API (org.knime.core.node.streamable.RowOutput): written from this project's callers. */
package org.knime.core.node.streamable;

import org.knime.core.data.DataRow;

/** Rows going out of a streaming operator one at a time. */
public abstract class RowOutput implements PortOutput {

    /**
     * @param row The row to push.
     * @throws InterruptedException When interrupted while waiting.
     */
    public abstract void push(DataRow row) throws InterruptedException;

    /**
     * Tells that no more rows come.
     *
     * @throws InterruptedException When interrupted while waiting.
     */
    public abstract void close() throws InterruptedException;

}
