/* Stand-in for KNIME's API (org.knime.core.node.NodeFactory): written from this project's callers. */
package org.knime.core.node;

import java.io.IOException;

import org.apache.xmlbeans.XmlException;
import org.xml.sax.SAXException;

/**
 * Creates a node's model, dialog and views.
 *
 * @param <T> The model type.
 */
public abstract class NodeFactory<T extends NodeModel> {

    /** @return A new model. */
    public abstract T createNodeModel();

    /** @return The number of views. */
    protected abstract int getNrNodeViews();

    /**
     * @param viewIndex The view's index.
     * @param nodeModel The model the view shows.
     * @return The view.
     */
    public abstract NodeView<T> createNodeView(int viewIndex, T nodeModel);

    /** @return <code>true</code> when the node has a dialog. */
    protected abstract boolean hasDialog();

    /** @return A new dialog. */
    protected abstract NodeDialogPane createNodeDialogPane();

    // ---- entry points of the host program ----

    /** @return <code>true</code> when the node has a dialog. */
    public final boolean hostHasDialog() {
        return hasDialog();
    }

    /** @return A new dialog. */
    public final NodeDialogPane hostCreateDialog() {
        return createNodeDialogPane();
    }

    /** @return The number of views. */
    public final int hostViewCount() {
        return getNrNodeViews();
    }


    /**
     * @return the node's description, or null when the node has none
     * @throws SAXException when the description cannot be parsed
     * @throws IOException when it cannot be read
     * @throws XmlException when it is not a node description
     */
    protected NodeDescription createNodeDescription() throws SAXException, IOException, XmlException {
        return null;
    }

}
