/* Stand-in for KNIME's API (org.knime.core.data.blob.BinaryObjectCellFactory): written from this project's callers. */
package org.knime.core.data.blob;

import java.io.IOException;
import java.io.InputStream;

import org.knime.core.data.DataCell;
import org.knime.core.node.ExecutionContext;

/** Creates binary object cells during a node's execution. */
public final class BinaryObjectCellFactory {

    /** @param exec the context of the executing node */
    public BinaryObjectCellFactory(final ExecutionContext exec) {
        // cells are held in memory here, so the context is not needed
    }

    /**
     * @param bytes the data
     * @return a cell holding a copy of the data
     * @throws IOException if the data cannot be stored
     */
    public DataCell create(final byte[] bytes) throws IOException {
        return new BinaryObjectDataCell(bytes.clone());
    }

    /**
     * @param stream the data, read to its end and closed
     * @return a cell holding the data
     * @throws IOException if the stream cannot be read
     */
    public DataCell create(final InputStream stream) throws IOException {
        try (InputStream in = stream) {
            return new BinaryObjectDataCell(in.readAllBytes());
        }
    }
}
