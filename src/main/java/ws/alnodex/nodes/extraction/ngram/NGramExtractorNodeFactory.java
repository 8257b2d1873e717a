/*
 * Registers the n-gram extractor node by creating a new model for each node, declaring no views
 * and supplying the dialog.
 */
package ws.alnodex.nodes.extraction.ngram;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class NGramExtractorNodeFactory extends NodeFactory<NGramExtractorNodeModel> {

    @Override
    public NGramExtractorNodeModel createNodeModel() {
        return new NGramExtractorNodeModel();
    }

    @Override
    protected int getNrNodeViews() {
        // Because zero views are declared, the framework has no view index to request, so
        // createNodeView throws instead of building a view.
        return 0;
    }

    @Override
    public NodeView<NGramExtractorNodeModel> createNodeView(final int viewIndex, final NGramExtractorNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new NGramExtractorNodeDialog();
    }

}
