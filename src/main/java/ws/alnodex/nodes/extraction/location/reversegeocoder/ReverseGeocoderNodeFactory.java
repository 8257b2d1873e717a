/*
 * Gives the framework a new reverse geocoder model on each request plus its column-selection
 * dialog. All other factory behaviour is inherited from DefaultNodeFactory.
 */
package ws.alnodex.nodes.extraction.location.reversegeocoder;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

/**
 * <p>The factory for creating a new {@link ReverseGeocoderNodeModel} and {@link ReverseGeocoderNodeDialog}.</p>
 */
@Deprecated
public class ReverseGeocoderNodeFactory extends DefaultNodeFactory<ReverseGeocoderNodeModel> {

    @Override
    public ReverseGeocoderNodeModel createNodeModel() {
        return new ReverseGeocoderNodeModel();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new ReverseGeocoderNodeDialog();
    }

}
