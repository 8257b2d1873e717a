/* Stand-in for KNIME's API (org.knime.core.data.blob.BinaryObjectDataValue): written from this project's callers. */
package org.knime.core.data.blob;

import java.io.IOException;
import java.io.InputStream;

import org.knime.core.data.DataValue;

/** A value holding binary data, read as a stream. */
public interface BinaryObjectDataValue extends DataValue {

    /** @return the number of bytes */
    long length();

    /**
     * @return a new stream over the bytes
     * @throws IOException if the data cannot be read
     */
    InputStream openInputStream() throws IOException;
}
