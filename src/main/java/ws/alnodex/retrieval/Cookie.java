package ws.alnodex.retrieval;

/**
 * An HTTP cookie: a name and value that a server set for a domain and path.
 */
public interface Cookie {

    /** @return The name. */
    String getName();

    /** @return The value. */
    String getValue();

    /** @return The domain (host) the cookie is sent to, its subdomains included. */
    String getDomain();

    /** @return The path prefix of the URLs the cookie is sent to. */
    String getPath();
}
