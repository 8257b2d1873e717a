/* Stand-in for KNIME's API (org.knime.core.node.NodeSettingsRO): written from this project's callers. */
package org.knime.core.node;

import org.knime.core.data.RowKey;
import org.knime.core.node.config.Config;

/**
 * Read access to a settings tree. Getters without a default throw {@link InvalidSettingsException}
 * for a missing key or an entry of another type; getters with a default return the default then.
 */
public interface NodeSettingsRO {

    /**
     * @param key a key
     * @return whether there is an entry or child of that key
     */
    boolean containsKey(String key);

    /**
     * @param key the key
     * @return the stored string, may be null
     * @throws InvalidSettingsException if missing or not a string
     */
    String getString(String key) throws InvalidSettingsException;

    /**
     * @param key the key
     * @param def the default
     * @return the stored string or the default
     */
    String getString(String key, String def);

    /**
     * @param key the key
     * @return the stored int
     * @throws InvalidSettingsException if missing or not an int
     */
    int getInt(String key) throws InvalidSettingsException;

    /**
     * @param key the key
     * @param def the default
     * @return the stored int or the default
     */
    int getInt(String key, int def);

    /**
     * @param key the key
     * @return the stored double
     * @throws InvalidSettingsException if missing or not a double
     */
    double getDouble(String key) throws InvalidSettingsException;

    /**
     * @param key the key
     * @return the stored boolean
     * @throws InvalidSettingsException if missing or not a boolean
     */
    boolean getBoolean(String key) throws InvalidSettingsException;

    /**
     * @param key the key
     * @param def the default
     * @return the stored boolean or the default
     */
    boolean getBoolean(String key, boolean def);

    /**
     * @param key the key
     * @return a copy of the stored array, may be null
     * @throws InvalidSettingsException if missing or not a string array
     */
    String[] getStringArray(String key) throws InvalidSettingsException;

    /**
     * @param key the key
     * @return the stored row key, may be null
     * @throws InvalidSettingsException if missing or not a row key
     */
    RowKey getRowKey(String key) throws InvalidSettingsException;

    /**
     * @param key the key of a child
     * @return the child settings
     * @throws InvalidSettingsException if there is no child settings of that key
     */
    NodeSettingsRO getNodeSettings(String key) throws InvalidSettingsException;

    /**
     * @param key the key of a child
     * @return the child config
     * @throws InvalidSettingsException if there is no child of that key
     */
    Config getConfig(String key) throws InvalidSettingsException;
}
