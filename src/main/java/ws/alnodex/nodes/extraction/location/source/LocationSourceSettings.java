package ws.alnodex.nodes.extraction.location.source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * <p>
 * Utility to handle the settings of {@link LocationSourceSetting}s over an {@link IPreferenceStore}.
 * </p>
 * 
 * 
 */
@Deprecated
public final class LocationSourceSettings {

    /**
     * Immutable and empty, so the default string value is "".
     */
    private static final List<LocationSourceSetting> DEFAULT = Collections.emptyList();

    /** Used to separate properties */
    private static final String PROPERTY_SEP = "\t";

    /** Separator for splitting upKey-Value-Pairs in a property String */
    private static final String KEY_VALUE_SEP = "§§";

    /** Used to split multiple settings in the property String */
    private static final String SETTING_SEP = "\n";

    private LocationSourceSettings() {
        // no instances.
    }

    /**
     * <p>
     * Takes a collection of {@link LocationSourceSetting} and returns a string. A string representation can be restored later for
     * re-instantiating the collection (see {@link #getSettings(String)}).
     * 
     * @param settings The settings to persist.
     * @return A String reconstructable by {@link #getSettings(String)}.
     */
    public static String getStringValue(List<LocationSourceSetting> settings) {
        StringBuilder builder = new StringBuilder();
        for (LocationSourceSetting setting : settings) {
            builder.append(setting.isActive() ? "1" : "0").append(PROPERTY_SEP);
            builder.append(setting.getTitle()).append(PROPERTY_SEP);
            builder.append(setting.getTypeIdentifier());
            // Property order follows the map's iteration order and can differ between two equal
            // settings.
            Set<Entry<String, String>> properties = setting.getProperties().entrySet();
            for (Entry<String, String> property : properties) {
                builder.append(PROPERTY_SEP);
                builder.append(property.getKey());
                builder.append(KEY_VALUE_SEP);
                builder.append(property.getValue());
            }
            builder.append(SETTING_SEP);
        }
        return builder.toString();
    }

    /**
     * <p>
     * Reverses the serialization from {@link #getStringValue(List)}.
     * </p>
     * 
     * @param stringValue The String to reverse.
     * @return The original list written to this serialization.
     */
    public static List<LocationSourceSetting> getSettings(String stringValue) {
        List<LocationSourceSetting> settings = new ArrayList<LocationSourceSetting>();
        for (String setting : stringValue.split(SETTING_SEP)) {
            String[] propertySplit = setting.split(PROPERTY_SEP);
            // Lines with fewer than three fields are dropped. An empty string therefore gives an
            // empty list.
            if (propertySplit.length >= 3) {
            	// Any flag other than "1" reads as inactive.
            	boolean active = "1".equals(propertySplit[0]);
            	String title = propertySplit[1];
                String typeIdentifier = propertySplit[2];
                Map<String, String> properties = new HashMap<String, String>();
                for (int i = 3; i < propertySplit.length; i++) {
                    String[] keyValue = propertySplit[i].split(KEY_VALUE_SEP);
                    // "k§§" splits to ["k"] and "k" has no separator, so both give an empty value.
                    // In "k§§a§§b" everything after the second "§§" is lost and the value is "a".
                    String value = keyValue.length > 1 ? keyValue[1] : "";
                    properties.put(keyValue[0], value);
                }
                settings.add(new LocationSourceSetting(typeIdentifier, title, active, properties));
            }
        }
        return settings;
    }

    /**
     * @return The currently default string value.
     */
    public static String getDefaultStringValue() {
        return getStringValue(DEFAULT);
    }

    /**
     * @return The currently default settings list.
     */
    public static List<LocationSourceSetting> getDefaultSettings() {
        return DEFAULT;
    }

}
