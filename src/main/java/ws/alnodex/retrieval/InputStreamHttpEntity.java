package ws.alnodex.retrieval;

import java.io.InputStream;

/**
 * An entity whose content is read from a stream; the stream can be read once.
 */
public class InputStreamHttpEntity implements HttpEntity {

    private final InputStream stream;
    private final long length;
    private final String contentType;

    /**
     * @param stream The content.
     * @param length The number of bytes of the content, or -1 when unknown.
     * @param contentType The content type.
     */
    public InputStreamHttpEntity(InputStream stream, long length, String contentType) {
        this.stream = stream;
        this.length = length;
        this.contentType = contentType;
    }

    @Override
    public long length() {
        return length;
    }

    @Override
    public InputStream getInputStream() {
        return stream;
    }

    @Override
    public String getContentType() {
        return contentType;
    }
}
