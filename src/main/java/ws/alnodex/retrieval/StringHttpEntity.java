package ws.alnodex.retrieval;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * An entity holding a text, sent in UTF-8.
 */
public class StringHttpEntity implements HttpEntity {

    private final byte[] bytes;
    private final String contentType;

    /**
     * @param content The text.
     * @param contentType The content type.
     */
    public StringHttpEntity(String content, String contentType) {
        this.bytes = content.getBytes(StandardCharsets.UTF_8);
        this.contentType = contentType;
    }

    @Override
    public long length() {
        return bytes.length;
    }

    @Override
    public InputStream getInputStream() {
        return new ByteArrayInputStream(bytes);
    }

    @Override
    public String getContentType() {
        return contentType;
    }
}
