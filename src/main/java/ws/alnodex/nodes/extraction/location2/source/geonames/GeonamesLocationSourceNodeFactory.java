/*
 * Registers the GeoNames location-source node: each call creates a fresh model, and because
 * hasDialog returns true the framework also asks for the settings dialog built here.
 */
package ws.alnodex.nodes.extraction.location2.source.geonames;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

public class GeonamesLocationSourceNodeFactory extends DefaultNodeFactory<GeonamesLocationSourceNodeModel> {

	@Override
	public GeonamesLocationSourceNodeModel createNodeModel() {
		return new GeonamesLocationSourceNodeModel();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane() {
		return new GeonamesLocationSourceNodeDialog();
	}

}
