package ws.alnodex.retrieval;

import java.util.Objects;

/**
 * An immutable {@link Cookie}; a cookie without path applies to all paths ("/").
 */
public final class ImmutableCookie implements Cookie {

    private final String name;
    private final String value;
    private final String domain;
    private final String path;

    /**
     * @param name The name.
     * @param value The value.
     * @param domain The domain.
     * @param path The path, or <code>null</code> for "/".
     */
    public ImmutableCookie(String name, String value, String domain, String path) {
        this.name = Objects.requireNonNull(name, "name");
        this.value = Objects.requireNonNull(value, "value");
        this.domain = Objects.requireNonNull(domain, "domain");
        this.path = path != null ? path : "/";
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getDomain() {
        return domain;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ImmutableCookie other && name.equals(other.name) && value.equals(other.value)
                && domain.equals(other.domain) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value, domain, path);
    }

    @Override
    public String toString() {
        return name + "=" + value + " (" + domain + path + ")";
    }
}
