package ws.alnodex.retrieval;

import java.util.List;
import java.util.Map;

/**
 * An HTTP request as {@link HttpRetriever#execute(HttpRequest2)} sends it; built with
 * {@link HttpRequest2Builder}.
 *
 * @param method The method.
 * @param url The URL.
 * @param headers The headers, in order (a name may repeat).
 * @param entity The body, or <code>null</code>.
 */
public record HttpRequest2(HttpMethod method, String url, List<Map.Entry<String, String>> headers, HttpEntity entity) {
}
