/*
 * Connects the deprecated web-search node to KNIME. It creates a new WebSearcherNodeModel for each
 * request and the WebSearcherNodeDialog that edits that model's settings. It declares zero views
 * and returns null as its view, which is consistent with that count.
 */
package ws.alnodex.nodes.retrieval.search;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * <p>
 * Factory for the KNIME&#174; node performing web searches.
 * </p>
 * 
 */
@Deprecated
public class WebSearcherNodeFactory extends NodeFactory<WebSearcherNodeModel> {
    /**
     * {@inheritDoc}
     */
    @Override
    public WebSearcherNodeModel createNodeModel() {
        return new WebSearcherNodeModel();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNrNodeViews() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<WebSearcherNodeModel> createNodeView(final int viewIndex, final WebSearcherNodeModel nodeModel) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasDialog() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeDialogPane createNodeDialogPane() {
        return new WebSearcherNodeDialog();
    }
}
