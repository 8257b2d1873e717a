/* Stand-in for KNIME's API (org.knime.core.node.ModelContentRO): written from this project's callers. */
package org.knime.core.node;

/** Read access to a model content tree (what port objects and specs store). */
public interface ModelContentRO {

    /**
     * @param key the key
     * @return the stored string, may be null
     * @throws InvalidSettingsException if missing or not a string
     */
    String getString(String key) throws InvalidSettingsException;

    /**
     * @param key the key
     * @return the stored int
     * @throws InvalidSettingsException if missing or not an int
     */
    int getInt(String key) throws InvalidSettingsException;

    /**
     * @param key the key
     * @return the stored boolean
     * @throws InvalidSettingsException if missing or not a boolean
     */
    boolean getBoolean(String key) throws InvalidSettingsException;
}
