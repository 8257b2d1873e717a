/* Stand-in for KNIME's API (org.knime.core.data.NoSerializer): written from this project's callers. */
package org.knime.core.data;

import java.io.IOException;

/**
 * Declares that cells of a class cannot be written or read; both operations fail with an IOException.
 *
 * @param <T> the cell class
 */
public class NoSerializer<T extends DataCell> implements DataCellSerializer<T> {

    @Override
    public void serialize(final T cell, final DataCellDataOutput output) throws IOException {
        throw new IOException("Cells of class " + cell.getClass().getName() + " cannot be serialized.");
    }

    @Override
    public T deserialize(final DataCellDataInput input) throws IOException {
        throw new IOException("Cells declaring " + getClass().getName() + " cannot be deserialized.");
    }
}
