/*
 * Creates the model and the dialog for the node that turns HTML into readable text; the node has
 * no views.
 */
package ws.alnodex.nodes.preprocessing.scraping.htmltotext;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * @see HtmlNodeToTextNodeModel
 */
public class HtmlNodeToTextNodeFactory extends NodeFactory<HtmlNodeToTextNodeModel> {

    @Override
    public HtmlNodeToTextNodeModel createNodeModel() {
        return new HtmlNodeToTextNodeModel();
    }

    @Override
    protected int getNrNodeViews() {
        // No views are reported, so there is no valid viewIndex and createNodeView only throws.
        return 0;
    }

    @Override
    public NodeView<HtmlNodeToTextNodeModel> createNodeView(int viewIndex, HtmlNodeToTextNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        // Pairs with createNodeDialogPane, whose dialog supplies the input column selection.
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new HtmlNodeToTextNodeDialog();
    }

}
