/* Stand-in for KNIME's API (org.knime.core.node.NodeCreationContext): written from this project's callers. */
package org.knime.core.node;

import java.net.URL;

/** What a node is created from, e.g. a file dropped onto the workflow. */
public class NodeCreationContext {

    private final URL url;

    /** @param url the dropped file's URL */
    public NodeCreationContext(final URL url) {
        this.url = url;
    }

    /** @return the URL */
    public URL getUrl() {
        return url;
    }
}
