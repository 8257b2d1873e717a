package ws.alnodex.retrieval;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The answer to an HTTP request: the requested URL, the content, the headers, the status, the
 * number of bytes transferred and the locations of the redirects followed, in order.
 */
public final class HttpResult {

    private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);

    private final String url;
    private final byte[] content;
    private final Map<String, List<String>> headers;
    private final int statusCode;
    private final long transferedBytes;
    private final List<String> locations;

    /**
     * @param url The requested URL.
     * @param content The content (body).
     * @param headers The headers of the final answer, by name.
     * @param statusCode The status of the final answer.
     * @param transferedBytes The number of bytes transferred.
     * @param locations The redirect locations followed, in order.
     */
    public HttpResult(String url, byte[] content, Map<String, List<String>> headers, int statusCode,
            long transferedBytes, List<String> locations) {
        this.url = url;
        this.content = content;
        this.headers = headers;
        this.statusCode = statusCode;
        this.transferedBytes = transferedBytes;
        this.locations = locations;
    }

    /** @return The requested URL. */
    public String getUrl() {
        return url;
    }

    /** @return The content. */
    public byte[] getContent() {
        return content;
    }

    /** @return The headers by name. */
    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    /** @return The status code. */
    public int getStatusCode() {
        return statusCode;
    }

    /** @return The number of bytes transferred. */
    public long getTransferedBytes() {
        return transferedBytes;
    }

    /** @return The redirect locations followed, in order (empty without redirects). */
    public List<String> getLocations() {
        return locations;
    }

    /** @return Whether the status tells of an error (400 or above). */
    public boolean errorStatus() {
        return statusCode >= 400;
    }

    /**
     * @param name A header name (case-insensitive).
     * @return The header's values joined by ", ", or <code>null</code> when there is no such header.
     */
    public String getHeaderString(String name) {
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (header.getKey().equalsIgnoreCase(name)) {
                return String.join(", ", header.getValue());
            }
        }
        return null;
    }

    /** @return The content decoded with the charset of the Content-Type header, UTF-8 by default. */
    public String getStringContent() {
        Charset charset = StandardCharsets.UTF_8;
        String contentType = getHeaderString("Content-Type");
        Matcher matcher = CHARSET.matcher(contentType != null ? contentType : "");
        try {
            if (matcher.find()) {
                charset = Charset.forName(matcher.group(1));
            }
        } catch (IllegalArgumentException e) {
            // an unknown charset: UTF-8
        }
        return new String(content, charset);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof HttpResult other && Objects.equals(url, other.url)
                && Arrays.equals(content, other.content) && Objects.equals(headers, other.headers)
                && statusCode == other.statusCode && transferedBytes == other.transferedBytes
                && Objects.equals(locations, other.locations);
    }

    @Override
    public int hashCode() {
        return Objects.hash(url, Arrays.hashCode(content), headers, statusCode, transferedBytes, locations);
    }

    @Override
    public String toString() {
        return "HttpResult [url=" + url + ", statusCode=" + statusCode + ", size=" + content.length + "]";
    }
}
