/*
 * Connects the map viewer node model to its dialog and to a single view, MapViewerNodeView, which
 * is built on the given model.
 */
package ws.alnodex.nodes.extraction.location;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * Factory for the map viewer node.
 */
@Deprecated
public class MapViewerNodeFactory extends NodeFactory<MapViewerNodeModel> {

    @Override
    public MapViewerNodeModel createNodeModel() {
        return new MapViewerNodeModel();
    }

    @Override
    public int getNrNodeViews() {
        // Exactly one view is declared, so the view index passed below is not checked.
        return 1;
    }

    @Override
    public NodeView<MapViewerNodeModel> createNodeView(int viewIndex, MapViewerNodeModel nodeModel) {
        // Each call builds a new view bound to the given model instance.
        return new MapViewerNodeView(nodeModel);
    }

    @Override
    public boolean hasDialog() {
        return true;
    }

    @Override
    public NodeDialogPane createNodeDialogPane() {
        return new MapViewerNodeDialog();
    }

}
