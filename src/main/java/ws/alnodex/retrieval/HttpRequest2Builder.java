package ws.alnodex.retrieval;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Builds an {@link HttpRequest2}: method, URL, headers and an optional entity.
 */
public class HttpRequest2Builder {

    private final HttpMethod method;
    private final String url;
    private final List<Map.Entry<String, String>> headers = new ArrayList<>();
    private HttpEntity entity;

    /**
     * @param method The method.
     * @param url The URL.
     */
    public HttpRequest2Builder(HttpMethod method, String url) {
        this.method = method;
        this.url = url;
    }

    /**
     * @param entity The body.
     * @return This builder.
     */
    public HttpRequest2Builder setEntity(HttpEntity entity) {
        this.entity = entity;
        return this;
    }

    /**
     * @param name The header's name.
     * @param value The header's value.
     * @return This builder.
     */
    public HttpRequest2Builder addHeader(String name, String value) {
        headers.add(Map.entry(name, value));
        return this;
    }

    /** @return The request. */
    public HttpRequest2 create() {
        return new HttpRequest2(method, url, List.copyOf(headers), entity);
    }
}
