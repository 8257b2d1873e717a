/*
 * Holds a proxy's host, port and optional credentials as an unchangeable value, so two instances
 * with the same four values are equal and hash alike.
 */
package ws.alnodex.retrieval;

import java.util.Objects;

/**
 * An immutable {@link Proxy}.
 */
public final class ImmutableProxy implements Proxy {

    private final String address;
    private final int port;
    private final String username;
    private final String password;

    /**
     * @param address The host.
     * @param port The port.
     * @param username The user name, or <code>null</code>.
     * @param password The password, or <code>null</code>.
     */
    public ImmutableProxy(String address, int port, String username, String password) {
        // Only the address is required; a null user name or password stands for a proxy without
        // authentication.
        this.address = Objects.requireNonNull(address, "address");
        this.port = port;
        this.username = username;
        this.password = password;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public String getUsername() {
        return username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the credentials with Objects.equals because either may be null; two proxies
        // differing only in password are not equal.
        return obj instanceof ImmutableProxy other && address.equals(other.address) && port == other.port
                && Objects.equals(username, other.username) && Objects.equals(password, other.password);
    }

    @Override
    public int hashCode() {
        return Objects.hash(address, port, username, password);
    }

    @Override
    public String toString() {
        // Shows only host and port, leaving the credentials out of the text.
        return address + ":" + port;
    }
}
