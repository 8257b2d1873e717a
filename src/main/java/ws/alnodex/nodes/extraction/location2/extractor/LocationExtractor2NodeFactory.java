/*
 * Node factory that ties the location extractor model to its settings dialog, creating a new
 * instance of each on every call.
 */
package ws.alnodex.nodes.extraction.location2.extractor;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

public class LocationExtractor2NodeFactory extends DefaultNodeFactory<LocationExtractor2NodeModel> {

    @Override
    public LocationExtractor2NodeModel createNodeModel() {
        return new LocationExtractor2NodeModel();
    }

    @Override
    public boolean hasDialog() {
        // Returning true makes the framework call createNodeDialogPane.
        return true;
    }

    @Override
    public NodeDialogPane createNodeDialogPane() {
        return new LocationExtractor2NodeDialog();
    }

}
