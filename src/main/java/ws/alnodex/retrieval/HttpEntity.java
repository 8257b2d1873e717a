package ws.alnodex.retrieval;

import java.io.IOException;
import java.io.InputStream;

/**
 * The body of an HTTP request with its content type.
 */
public interface HttpEntity {

    /** @return The number of bytes of the content, or -1 when unknown. */
    long length();

    /**
     * @return The content as a stream.
     * @throws IOException When the content cannot be read.
     */
    InputStream getInputStream() throws IOException;

    /** @return The content type, e.g. <code>text/plain</code>. */
    String getContentType();
}
