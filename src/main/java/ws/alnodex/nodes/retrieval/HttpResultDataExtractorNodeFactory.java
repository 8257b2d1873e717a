/*
 * Registers the data extractor node by creating its model and its settings dialog, and declares
 * that the node has no views.
 */
package ws.alnodex.nodes.retrieval;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class HttpResultDataExtractorNodeFactory extends NodeFactory<HttpResultDataExtractorNodeModel> {

    @Override
    public HttpResultDataExtractorNodeModel createNodeModel() {
        return new HttpResultDataExtractorNodeModel();
    }

    @Override
    public int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<HttpResultDataExtractorNodeModel> createNodeView(int viewIndex, HttpResultDataExtractorNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index is valid and every call here is rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasDialog() {
        return true;
    }

    @Override
    public NodeDialogPane createNodeDialogPane() {
        return new HttpResultDataExtractorNodeDialog();
    }

}
