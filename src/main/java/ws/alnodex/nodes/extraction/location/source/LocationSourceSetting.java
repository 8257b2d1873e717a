package ws.alnodex.nodes.extraction.location.source;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * <p>
 * One configured location source of the preferences: the type identifier of its
 * {@link LocationSourceFactory}, a title, whether it is active, and the factory's properties (e.g. a
 * user name). Equality ignores the active flag, which the table toggles in place.
 * </p>
 */
@Deprecated
public final class LocationSourceSetting {

    private final String typeIdentifier;
    private final String title;
    private final Map<String, String> properties;
    private boolean active;

    /**
     * An active setting without properties.
     *
     * @param typeIdentifier The factory's type identifier.
     * @param title The title.
     */
    public LocationSourceSetting(String typeIdentifier, String title) {
        this(typeIdentifier, title, true, new HashMap<>());
    }

    /**
     * @param typeIdentifier The factory's type identifier.
     * @param title The title.
     * @param active Whether the source is used.
     * @param properties The factory's properties; the map is taken over and stays changeable.
     */
    public LocationSourceSetting(String typeIdentifier, String title, boolean active, Map<String, String> properties) {
        this.typeIdentifier = typeIdentifier;
        this.title = title;
        this.active = active;
        this.properties = properties;
    }

    public String getTypeIdentifier() {
        return typeIdentifier;
    }

    public String getTitle() {
        return title;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** @return The properties, changeable (a wizard page puts its values here). */
    public Map<String, String> getProperties() {
        return properties;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof LocationSourceSetting other && Objects.equals(typeIdentifier, other.typeIdentifier)
                && Objects.equals(title, other.title) && properties.equals(other.properties);
    }

    @Override
    public int hashCode() {
        return Objects.hash(typeIdentifier, title, properties);
    }

    @Override
    public String toString() {
        return title + " (" + typeIdentifier + (active ? "" : ", inactive") + ")";
    }

}
