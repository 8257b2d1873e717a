/*
 * Connects the location extractor node model to its dialog; the node has a dialog and no views.
 */
package ws.alnodex.nodes.extraction.location;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * Factory for the location extractor node.
 */
@Deprecated
public class LocationExtractorNodeFactory extends NodeFactory<LocationExtractorNodeModel> {

    @Override
    public LocationExtractorNodeModel createNodeModel() {
        return new LocationExtractorNodeModel();
    }

    @Override
    public int getNrNodeViews() {
        // With zero views the framework has no index to request, so createNodeView below is never
        // expected to be called.
        return 0;
    }

    @Override
    public NodeView<LocationExtractorNodeModel> createNodeView(int viewIndex, LocationExtractorNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean hasDialog() {
        return true;
    }

    @Override
    public NodeDialogPane createNodeDialogPane() {
        // A new dialog is built on each call, and its settings model is filled from the node's
        // saved settings.
        return new LocationExtractorNodeDialog();
    }

}
