/* Stand-in for KNIME's API (org.knime.core.data.DataCellSerializer): written from this project's callers. */
package org.knime.core.data;

import java.io.IOException;

/**
 * Writes and reads cells of one class. A cell class declares its serializer as a nested class; tables
 * written to disk use it (see {@link DataCellDataOutput#writeDataCell}).
 *
 * @param <T> the cell class
 */
public interface DataCellSerializer<T extends DataCell> {

    /**
     * @param cell the cell to write
     * @param output the target
     * @throws IOException if writing fails
     */
    void serialize(T cell, DataCellDataOutput output) throws IOException;

    /**
     * @param input the source
     * @return the cell read
     * @throws IOException if reading fails
     */
    T deserialize(DataCellDataInput input) throws IOException;
}
