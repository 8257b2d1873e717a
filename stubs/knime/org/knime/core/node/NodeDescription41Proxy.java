/* Stand-in for KNIME's API (org.knime.core.node.NodeDescription41Proxy): written from this project's callers. */
package org.knime.core.node;

import org.apache.xmlbeans.XmlException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A node description read from a document whose root element is <code>knimeNode</code>. */
public final class NodeDescription41Proxy extends NodeDescription {

    private final Document document;

    /**
     * @param document the description
     * @throws XmlException when the root element is not <code>knimeNode</code>
     */
    public NodeDescription41Proxy(final Document document) throws XmlException {
        if (!"knimeNode".equals(document.getDocumentElement().getLocalName())) {
            throw new XmlException("Not a node description: root element " + document.getDocumentElement().getNodeName());
        }
        this.document = document;
    }

    @Override
    public Element getXMLDescription() {
        return document.getDocumentElement();
    }
}
