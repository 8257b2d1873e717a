/* Stand-in for KNIME's API (org.knime.core.node.port.PortObjectZipInputStream): written from this project's callers. */
package org.knime.core.node.port;

import java.io.InputStream;
import java.util.zip.ZipInputStream;

/** The zip stream a port object (or spec) is read from. */
public class PortObjectZipInputStream extends ZipInputStream {

    /** @param in the source */
    public PortObjectZipInputStream(final InputStream in) {
        super(in);
    }
}
