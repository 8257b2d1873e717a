/*
 * Supplies the KNIME framework with the dump reader's node model and, since hasDialog returns
 * true, the settings dialog that holds the dump file chooser.
 */
package ws.alnodex.nodes.retrieval.wiki;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

/**
 * <p>
 * The factory for the {@link MediaWikiReaderNodeModel}.
 * </p>
 */
public class MediaWikiReaderNodeFactory extends DefaultNodeFactory<MediaWikiReaderNodeModel> {

    @Override
    public MediaWikiReaderNodeModel createNodeModel() {
        return new MediaWikiReaderNodeModel();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new MediaWikiReaderNodeDialog();
    }

}
