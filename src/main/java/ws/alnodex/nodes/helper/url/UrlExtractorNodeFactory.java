/*
 * Creates UrlExtractorNodeModel and offers UrlExtractorNodeDialog as its dialog. getNrNodeViews
 * reports zero views, and createNodeView throws UnsupportedOperationException for any index.
 */
package ws.alnodex.nodes.helper.url;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * <p>
 * Node factory for the URL extractor node.
 * </p>
 */
public class UrlExtractorNodeFactory extends NodeFactory<UrlExtractorNodeModel> {

    @Override
    public UrlExtractorNodeModel createNodeModel() {
        return new UrlExtractorNodeModel();
    }

    @Override
    public int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<UrlExtractorNodeModel> createNodeView(int viewIndex, UrlExtractorNodeModel nodeModel) {
        // There are no views to create, matching the count of zero above.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasDialog() {
        return true;
    }

    @Override
    public NodeDialogPane createNodeDialogPane() {
        return new UrlExtractorNodeDialog();
    }

}
