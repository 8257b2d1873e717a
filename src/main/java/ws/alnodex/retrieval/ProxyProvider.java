package ws.alnodex.retrieval;

/**
 * Chooses the proxy for each URL the retriever requests, and hears how the proxy did.
 */
public interface ProxyProvider {

    /**
     * @param url The URL to request.
     * @return The proxy to use, or <code>null</code> for a direct connection.
     * @throws HttpException When no proxy can be chosen for the URL.
     */
    Proxy getProxy(String url) throws HttpException;

    /**
     * @param proxy A proxy through which a request failed.
     * @param throwable The failure.
     */
    void removeProxy(Proxy proxy, Throwable throwable);

    /**
     * @param proxy A proxy which answered with a status telling of a proxy failure.
     * @param statusCode The status.
     */
    void removeProxy(Proxy proxy, int statusCode);

    /** @param proxy A proxy not to use any more. */
    void removeProxy(Proxy proxy);

    /** @param proxy A proxy through which a request succeeded. */
    void promoteProxy(Proxy proxy);
}
