/*
 * Registers the corpus node: it creates a new model for each node, declares no views, and supplies
 * the single-column dialog.
 */
package ws.alnodex.nodes.extraction.corpus;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class CorpusCreatorNodeFactory extends NodeFactory<CorpusCreatorNodeModel> {

    @Override
    public CorpusCreatorNodeModel createNodeModel() {
        return new CorpusCreatorNodeModel();
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<CorpusCreatorNodeModel> createNodeView(int viewIndex, CorpusCreatorNodeModel nodeModel) {
        // The view count is zero, so the framework never asks for a view, and a direct call is
        // rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new CorpusCreatorNodeDialog();
    }

}
