/* Stand-in for KNIME's API (org.knime.core.node.ModelContentWO): written from this project's callers. */
package org.knime.core.node;

/** Write access to a model content tree (what port objects and specs store). */
public interface ModelContentWO {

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
    void addBoolean(String key, boolean value);
}
