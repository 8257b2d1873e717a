/*
 * Supplies the OAuth authorization node to the framework by creating a new OAuthNode2Model for
 * each node instance and, since a dialog is declared, an OAuthNode2Dialog to configure it.
 */
package ws.alnodex.nodes.retrieval.utils.oauth2;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

/**
 * <code>NodeFactory</code> for the OAuth authorization node.
 * 
 */
public class OAuthNode2Factory extends DefaultNodeFactory<OAuthNode2Model> {

    /**
     * {@inheritDoc}
     */
    @Override
    public OAuthNode2Model createNodeModel() {
        return new OAuthNode2Model();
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
        return new OAuthNode2Dialog();
    }

}
