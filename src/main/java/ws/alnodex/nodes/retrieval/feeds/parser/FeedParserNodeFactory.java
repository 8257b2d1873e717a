/*
 * Connects the feed parser node to the node framework by creating its model and its column-picker
 * dialog, and declaring that the node has no views.
 */
package ws.alnodex.nodes.retrieval.feeds.parser;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class FeedParserNodeFactory extends NodeFactory<FeedParserNodeModel> {

    @Override
    public FeedParserNodeModel createNodeModel() {
        return new FeedParserNodeModel();
    }

    public int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<FeedParserNodeModel> createNodeView(final int viewIndex, final FeedParserNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index is valid and any request for a view is
        // refused.
        throw new UnsupportedOperationException();
    }

    public boolean hasDialog() {
        return true;
    }

    public NodeDialogPane createNodeDialogPane() {
        return new FeedParserNodeDialog();
    }

}
