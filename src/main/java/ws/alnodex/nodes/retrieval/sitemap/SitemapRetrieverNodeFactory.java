/*
 * Wires the sitemap retrieval node into KNIME by creating its model and a dialog with a single
 * selector for the URL input column.
 */
package ws.alnodex.nodes.retrieval.sitemap;

import org.knime.core.data.StringValue;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;

import ws.alnodex.nodes.DefaultNodeFactory;

/**
 * <p>
 * KNIME node factory for the sitemap retrieval.
 * </p>
 */
public final class SitemapRetrieverNodeFactory extends DefaultNodeFactory<SitemapRetrieverNodeModel> {

    @Override
    public SitemapRetrieverNodeModel createNodeModel() {
        return new SitemapRetrieverNodeModel();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        DefaultNodeSettingsPane pane = new DefaultNodeSettingsPane();
        SitemapRetrieverNodeSettings nodeSettings = new SitemapRetrieverNodeSettings();
        // The selector edits the model of a fresh settings object and offers only
        // string-compatible columns of input port 0; its value reaches the node model through the
        // saved settings under the same key.
        pane.addDialogComponent(new DialogComponentColumnNameSelection(nodeSettings.inputColumn, "URL Input Column", 0, StringValue.class));
        return pane;
    }
}
