/*
 * Registers the geohash creator node with KNIME: it supplies the model and the dialog and declares
 * that the node has no views.
 */
package ws.alnodex.nodes.geo.geohash.creator;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class GeohashCreatorNodeFactory extends NodeFactory<GeohashCreatorNodeModel> {

    @Override
    public GeohashCreatorNodeModel createNodeModel() {
        return new GeohashCreatorNodeModel();
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GeohashCreatorNodeModel> createNodeView(final int viewIndex,
        final GeohashCreatorNodeModel nodeModel) {
        // With a view count of zero no view index is valid, so every call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new GeohashCreatorNodeDialog();
    }

}
