/* Stand-in for KNIME's API (org.knime.core.data.container.SingleCellFactory): written from this project's callers. */
package org.knime.core.data.container;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataRow;

/** A cell factory creating exactly one column. */
public abstract class SingleCellFactory extends AbstractCellFactory {

    /** @param colSpec the spec of the created column */
    public SingleCellFactory(final DataColumnSpec colSpec) {
        super(colSpec);
    }

    /**
     * @param processConcurrently whether rows may be processed by several threads at once
     * @param colSpec the spec of the created column
     */
    public SingleCellFactory(final boolean processConcurrently, final DataColumnSpec colSpec) {
        super(processConcurrently, colSpec);
    }

    /**
     * @param row an input row
     * @return the new cell for that row
     */
    public abstract DataCell getCell(DataRow row);

    @Override
    public final DataCell[] getCells(final DataRow row) {
        return new DataCell[]{getCell(row)};
    }
}
