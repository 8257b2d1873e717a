/*
 * Gives the framework a new LocalLocationSourceNodeModel for each node, and declares that the node
 * has a dialog so the framework asks for a LocalLocationSourceNodeDialog to edit the directory
 * setting.
 */
package ws.alnodex.nodes.extraction.location2.source.local;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

/**
 * <p>
 * The node factory of {@link LocalLocationSourceNodeModel}.
 * </p>
 *
 */
public class LocalLocationSourceNodeFactory extends DefaultNodeFactory<LocalLocationSourceNodeModel> {

    @Override
    public LocalLocationSourceNodeModel createNodeModel() {
        return new LocalLocationSourceNodeModel();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new LocalLocationSourceNodeDialog();
    }
}
