/*
 * Pairs UrlDomainExtractorNodeModel with UrlDomainExtractorNodeDialog. Because hasDialog returns
 * true, the dialog is offered; other factory behavior comes from DefaultNodeFactory.
 */
package ws.alnodex.nodes.helper.url;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

/**
 * <p>
 * Extract domains from URLs node.
 * </p>
 */
public class UrlDomainExtractorNodeFactory extends DefaultNodeFactory<UrlDomainExtractorNodeModel> {

    @Override
    public UrlDomainExtractorNodeModel createNodeModel() {
        return new UrlDomainExtractorNodeModel();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new UrlDomainExtractorNodeDialog();
    }

}
