/* Stand-in for KNIME's API (org.knime.core.data.DataCellDataInput): written from this project's callers. */
package org.knime.core.data;

import java.io.DataInput;
import java.io.IOException;

/** The input a {@link DataCellSerializer} reads from; it can also read nested cells. */
public interface DataCellDataInput extends DataInput {

    /**
     * @return a cell written by {@link DataCellDataOutput#writeDataCell}
     * @throws IOException if reading fails
     */
    DataCell readDataCell() throws IOException;
}
