/* Stand-in for KNIME's API (org.knime.core.node.port.PortObjectZipOutputStream): written from this project's callers. */
package org.knime.core.node.port;

import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/** The zip stream a port object (or spec) is written to, one or more entries. */
public class PortObjectZipOutputStream extends ZipOutputStream {

    /** @param out the target */
    public PortObjectZipOutputStream(final OutputStream out) {
        super(out);
    }
}
