package ws.alnodex.retrieval;

/**
 * An HTTP proxy server, with credentials when it requires them.
 */
public interface Proxy {

    /** @return The proxy's host. */
    String getAddress();

    /** @return The proxy's port. */
    int getPort();

    /** @return The user name, or <code>null</code>. */
    String getUsername();

    /** @return The password, or <code>null</code>. */
    String getPassword();
}
