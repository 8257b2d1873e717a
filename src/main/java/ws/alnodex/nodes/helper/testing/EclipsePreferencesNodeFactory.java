/*
 * Creates an EclipsePreferencesNodeModel and, because hasDialog returns true, an
 * EclipsePreferencesNodeDialog to configure it; the remaining factory behavior comes from
 * DefaultNodeFactory.
 */
package ws.alnodex.nodes.helper.testing;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

/**
 * <p>
 * Node for setting Eclipse preferences.
 * </p>
 */
public class EclipsePreferencesNodeFactory extends DefaultNodeFactory<EclipsePreferencesNodeModel> {

    @Override
    public EclipsePreferencesNodeModel createNodeModel() {
        return new EclipsePreferencesNodeModel();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new EclipsePreferencesNodeDialog();
    }

}
