/*
 * Connects the feed discovery node to the node framework by creating its model and its
 * column-picker dialog, and declaring that the node has no views.
 */
package ws.alnodex.nodes.retrieval.feeds.discovery;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class FeedDiscoveryNodeFactory extends NodeFactory<FeedDiscoveryNodeModel> {

    @Override
    public FeedDiscoveryNodeModel createNodeModel() {
        return new FeedDiscoveryNodeModel();
    }

    public int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<FeedDiscoveryNodeModel> createNodeView(final int viewIndex, final FeedDiscoveryNodeModel nodeModel) {
        // getNrNodeViews returns 0, so there is no valid view index and any call here is refused.
        throw new UnsupportedOperationException();
    }

    public boolean hasDialog() {
        return true;
    }

    public NodeDialogPane createNodeDialogPane() {
        return new FeedDiscoveryNodeDialog();
    }

}
