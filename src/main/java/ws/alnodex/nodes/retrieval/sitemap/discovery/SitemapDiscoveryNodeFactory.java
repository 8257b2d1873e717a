/*
 * Builds the sitemap discovery node: it creates the node model and a dialog whose only control
 * picks one string-compatible column of the first input table.
 */
package ws.alnodex.nodes.retrieval.sitemap.discovery;

import org.knime.core.data.StringValue;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;

import ws.alnodex.nodes.DefaultNodeFactory;

/**
 * <p>
 * The factory for the {@link SitemapDiscoveryNodeModel}.
 * </p>
 */
public final class SitemapDiscoveryNodeFactory extends DefaultNodeFactory<SitemapDiscoveryNodeModel> {

	@Override
	public SitemapDiscoveryNodeModel createNodeModel() {
		return new SitemapDiscoveryNodeModel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected boolean hasDialog() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected NodeDialogPane createNodeDialogPane() {
		DefaultNodeSettingsPane pane = new DefaultNodeSettingsPane();
		// A fresh settings object is made here only to borrow its input column model; the dialog
		// and the model's own settings share the value through its settings key.
		SitemapDiscoveryNodeSettings nodeSettings = new SitemapDiscoveryNodeSettings();
		// Port 0 with StringValue restricts the choice to string-compatible columns of the first
		// input table.
		pane.addDialogComponent(new DialogComponentColumnNameSelection(nodeSettings.inputColumn, "URL Input Column", 0,
				StringValue.class));
		return pane;
	}
}
