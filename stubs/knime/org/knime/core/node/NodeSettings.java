/* Stand-in for KNIME's API (org.knime.core.node.NodeSettings): written from this project's callers. */
package org.knime.core.node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.knime.core.node.config.Config;

/**
 * A settings tree of typed entries and nested settings, as nodes save and load it; readable and
 * writable as XML (see {@link Config} for the format).
 */
public class NodeSettings extends Config implements NodeSettingsRO, NodeSettingsWO {

    /** @param key the name of the root */
    public NodeSettings(final String key) {
        super(key);
    }

    @Override
    protected Config createSubConfig(final String subKey) {
        return new NodeSettings(subKey);
    }

    @Override
    public NodeSettings addNodeSettings(final String key) {
        return (NodeSettings)addConfig(key);
    }

    @Override
    public NodeSettings getNodeSettings(final String key) throws InvalidSettingsException {
        return (NodeSettings)getConfig(key);
    }

    /**
     * @param out the target; flushed, not closed
     * @throws IOException if writing fails
     */
    public void saveToXML(final OutputStream out) throws IOException {
        writeXML(out);
    }

    /**
     * @param in XML written by {@link #saveToXML(OutputStream)}; not closed
     * @return the settings read
     * @throws IOException if the XML cannot be read
     */
    public static NodeSettingsRO loadFromXML(final InputStream in) throws IOException {
        return readXML(in, NodeSettings::new);
    }
}
