package ws.alnodex.nodes.extraction.location;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

/**
 * Base of the geocoder node factories: each gives a {@link GeocoderNodeModel} with its geocoder;
 * all share the {@link GeocoderNodeDialog}.
 */
public abstract class GeocoderNodeFactory extends DefaultNodeFactory<GeocoderNodeModel> {

    @Override
    public abstract GeocoderNodeModel createNodeModel();

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new GeocoderNodeDialog();
    }

}
