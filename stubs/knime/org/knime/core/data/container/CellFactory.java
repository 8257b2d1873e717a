/* Stand-in for KNIME's API (org.knime.core.data.container.CellFactory): written from this project's callers. */
package org.knime.core.data.container;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataRow;
import org.knime.core.data.RowKey;
import org.knime.core.node.ExecutionMonitor;

/** Computes new cells from an input row; used by {@link ColumnRearranger}. */
public interface CellFactory {

    /**
     * @param row an input row (with the columns of the rearranger's original spec)
     * @return one new cell per column spec of this factory
     */
    DataCell[] getCells(DataRow row);

    /** @return the specs of the columns this factory creates */
    DataColumnSpec[] getColumnSpecs();

    /**
     * Reports progress after a row was processed.
     *
     * @param curRowNr the number of rows processed so far
     * @param rowCount the total number of rows
     * @param lastKey the key of the last processed row
     * @param exec the monitor to report to
     */
    void setProgress(long curRowNr, long rowCount, RowKey lastKey, ExecutionMonitor exec);
}
