/* Stand-in for KNIME's API (org.knime.core.data.util.NonClosableInputStream): written from this project's callers. */
package org.knime.core.data.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

/** An input stream whose {@code close()} leaves the wrapped stream open, so readers cannot close a shared stream. */
public class NonClosableInputStream extends FilterInputStream {

    /** @param in the wrapped stream */
    public NonClosableInputStream(final InputStream in) {
        super(in);
    }

    @Override
    public void close() throws IOException {
        // the wrapped stream stays open
    }

    /** Wraps a zip stream; closing closes the current entry only. */
    public static class Zip extends NonClosableInputStream {

        private final ZipInputStream zipIn;

        /** @param in the zip stream positioned at an entry */
        public Zip(final ZipInputStream in) {
            super(in);
            this.zipIn = in;
        }

        @Override
        public void close() throws IOException {
            zipIn.closeEntry();
        }
    }
}
