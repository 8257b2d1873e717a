package ws.alnodex.retrieval;

/**
 * The HTTP request methods the retriever sends.
 */
public enum HttpMethod {
    GET, POST, PUT, DELETE, HEAD, PATCH, OPTIONS
}
