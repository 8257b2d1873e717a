/* Stand-in for KNIME's API (org.knime.core.data.util.NonClosableOutputStream): written from this project's callers. */
package org.knime.core.data.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipOutputStream;

/** An output stream whose {@code close()} only flushes and leaves the wrapped stream open. */
public class NonClosableOutputStream extends FilterOutputStream {

    /** @param out the wrapped stream */
    public NonClosableOutputStream(final OutputStream out) {
        super(out);
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        flush();
    }

    /** Wraps a zip stream; closing closes the current entry only. */
    public static class Zip extends NonClosableOutputStream {

        private final ZipOutputStream zipOut;

        /** @param out the zip stream with an open entry */
        public Zip(final ZipOutputStream out) {
            super(out);
            this.zipOut = out;
        }

        @Override
        public void close() throws IOException {
            flush();
            zipOut.closeEntry();
        }
    }
}
