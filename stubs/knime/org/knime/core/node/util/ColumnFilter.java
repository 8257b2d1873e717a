/* Stand-in for KNIME's API (org.knime.core.node.util.ColumnFilter): written from this project's callers. */
package org.knime.core.node.util;

import org.knime.core.data.DataColumnSpec;

/** Decides which columns a column selection offers. */
public interface ColumnFilter {

    /**
     * @param colSpec a column of the input
     * @return whether the column is offered
     */
    boolean includeColumn(DataColumnSpec colSpec);

    /** @return the message shown when no column passes the filter */
    String allFilteredMsg();
}
