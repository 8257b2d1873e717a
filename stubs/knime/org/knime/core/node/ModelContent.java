/* Stand-in for KNIME's API (org.knime.core.node.ModelContent): written from this project's callers. */
package org.knime.core.node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.knime.core.node.config.Config;

/** A model content tree of typed entries, readable and writable as XML (format as in {@link Config}). */
public class ModelContent extends Config implements ModelContentRO, ModelContentWO {

    /** @param key the name of the root */
    public ModelContent(final String key) {
        super(key);
    }

    @Override
    protected Config createSubConfig(final String subKey) {
        return new ModelContent(subKey);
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
     * @return the content read
     * @throws IOException if the XML cannot be read
     */
    public static ModelContentRO loadFromXML(final InputStream in) throws IOException {
        return readXML(in, ModelContent::new);
    }
}
