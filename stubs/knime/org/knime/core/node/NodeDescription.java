/* Stand-in for KNIME's API (org.knime.core.node.NodeDescription): written from this project's callers. */
package org.knime.core.node;

import org.w3c.dom.Element;

/** The description of a node, as shown in the node repository: an XML document. */
public abstract class NodeDescription {

    /** @return the description's root element */
    public abstract Element getXMLDescription();
}
