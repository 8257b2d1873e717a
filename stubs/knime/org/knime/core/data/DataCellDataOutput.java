/* Stand-in for KNIME's API (org.knime.core.data.DataCellDataOutput): written from this project's callers. */
package org.knime.core.data;

import java.io.DataOutput;
import java.io.IOException;

/** The output a {@link DataCellSerializer} writes to; it can also write nested cells. */
public interface DataCellDataOutput extends DataOutput {

    /**
     * @param cell a cell, written with its class's serializer
     * @throws IOException if writing fails
     */
    void writeDataCell(DataCell cell) throws IOException;
}
