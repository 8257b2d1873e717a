package ws.alnodex.helper.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import ws.alnodex.helper.ProgressReporter;

/**
 * An input stream that reports the bytes read to a {@link ProgressReporter} and stops with an
 * {@link InterruptedIOException} when the reporter is cancelled.
 */
public class ProgressReporterInputStream extends FilterInputStream {

    private final ProgressReporter reporter;

    /**
     * @param in The stream to read.
     * @param reporter Receives the number of bytes read.
     */
    public ProgressReporterInputStream(InputStream in, ProgressReporter reporter) {
        super(in);
        this.reporter = reporter;
        reporter.startTask("Reading", -1);
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        progress(b == -1 ? 0 : 1);
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        progress(Math.max(n, 0));
        return n;
    }

    private void progress(int bytes) throws IOException {
        if (reporter.isCancelled()) {
            throw new InterruptedIOException("Reading was cancelled.");
        }
        reporter.increment(bytes);
    }

}
