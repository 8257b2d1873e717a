/*
 * Creates the OAuth node's model and its settings dialog, and reports that a dialog exists.
 */
package ws.alnodex.nodes.retrieval.utils.oauth;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

/**
 * <p>
 * Factory for {@link OAuthNodeModel}.
 * </p>
 * 
 * 
 */
@Deprecated
public class OAuthNodeFactory extends DefaultNodeFactory<OAuthNodeModel> {

    @Override
    public OAuthNodeModel createNodeModel() {
        return new OAuthNodeModel();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        // Each call returns a new dialog holding its own settings models.
        return new OAuthNodeDialog();
    }

}
