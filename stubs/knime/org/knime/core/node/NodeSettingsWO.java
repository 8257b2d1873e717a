/* Stand-in for KNIME's API (org.knime.core.node.NodeSettingsWO): written from this project's callers. */
package org.knime.core.node;

import org.knime.core.data.RowKey;
import org.knime.core.node.config.Config;

/** Write access to a settings tree; adding an existing key replaces its entry. */
public interface NodeSettingsWO {

    /**
     * @param key the key
     * @param value the value, may be null
     */
    void addString(String key, String value);

    /**
     * @param key the key
     * @param value the value
     */
    void addInt(String key, int value);

    /**
     * @param key the key
     * @param value the value
     */
    void addDouble(String key, double value);

    /**
     * @param key the key
     * @param value the value
     */
    void addBoolean(String key, boolean value);

    /**
     * @param key the key
     * @param values the values, may be null
     */
    void addStringArray(String key, String... values);

    /**
     * @param key the key
     * @param value the row key, may be null
     */
    void addRowKey(String key, RowKey value);

    /**
     * @param key the key of the new child
     * @return the new, empty child settings
     */
    NodeSettingsWO addNodeSettings(String key);

    /**
     * @param key the key of the new child
     * @return the new, empty child config
     */
    Config addConfig(String key);
}
