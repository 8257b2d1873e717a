/*
 * Creates the geohash parser's model and dialog for the node framework; the node has a settings
 * dialog but no views.
 */
package ws.alnodex.nodes.geo.geohash.parser;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class GeohashParserNodeFactory extends NodeFactory<GeohashParserNodeModel> {

    @Override
    public GeohashParserNodeModel createNodeModel() {
        return new GeohashParserNodeModel();
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GeohashParserNodeModel> createNodeView(int viewIndex, GeohashParserNodeModel nodeModel) {
        // Reached only if a view were requested; with zero views declared there is no valid index
        // to ask for.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new GeohashParserNodeDialog();
    }
}
