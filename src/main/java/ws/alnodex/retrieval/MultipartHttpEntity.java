package ws.alnodex.retrieval;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * A <code>multipart/form-data</code> entity (RFC 7578): each part is an entity with a name and an
 * optional file name, framed by the boundary.
 */
public final class MultipartHttpEntity implements HttpEntity {

    private static final byte[] CRLF = "\r\n".getBytes(StandardCharsets.US_ASCII);

    private final String boundary;
    private final List<Part> parts;

    private record Part(HttpEntity entity, String name, String fileName) {
    }

    private MultipartHttpEntity(String boundary, List<Part> parts) {
        this.boundary = boundary;
        this.parts = parts;
    }

    @Override
    public String getContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    private byte[] partHeader(Part part) {
        StringBuilder header = new StringBuilder("--").append(boundary).append("\r\n");
        header.append("Content-Disposition: form-data; name=\"").append(quote(part.name)).append('"');
        if (part.fileName != null) {
            header.append("; filename=\"").append(quote(part.fileName)).append('"');
        }
        header.append("\r\n");
        if (part.entity.getContentType() != null) {
            header.append("Content-Type: ").append(part.entity.getContentType()).append("\r\n");
        }
        return header.append("\r\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String quote(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private byte[] closing() {
        return ("--" + boundary + "--\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    public long length() {
        long length = closing().length;
        for (Part part : parts) {
            if (part.entity.length() < 0) {
                return -1;
            }
            length += partHeader(part).length + part.entity.length() + CRLF.length;
        }
        return length;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        List<InputStream> streams = new ArrayList<>();
        for (Part part : parts) {
            streams.add(new ByteArrayInputStream(partHeader(part)));
            streams.add(part.entity.getInputStream());
            streams.add(new ByteArrayInputStream(CRLF));
        }
        streams.add(new ByteArrayInputStream(closing()));
        return new SequenceInputStream(Collections.enumeration(streams));
    }

    /**
     * Collects the parts in order; the boundary is random unless set.
     */
    public static final class Builder {

        private String boundary = UUID.randomUUID().toString();
        private final List<Part> parts = new ArrayList<>();

        /**
         * @param boundary The boundary between the parts.
         * @return This builder.
         */
        public Builder setBoundary(String boundary) {
            this.boundary = boundary;
            return this;
        }

        /**
         * @param entity The part's content and content type.
         * @param name The part's (field) name.
         * @param fileName The part's file name, or <code>null</code>.
         * @return This builder.
         */
        public Builder addPart(HttpEntity entity, String name, String fileName) {
            parts.add(new Part(entity, name, fileName));
            return this;
        }

        /** @return The entity of the parts added so far. */
        public MultipartHttpEntity create() {
            return new MultipartHttpEntity(boundary, new ArrayList<>(parts));
        }
    }
}
