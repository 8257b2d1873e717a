/*
 * Wires the multipart entity node together by creating its model and its dialog on request, and
 * reports through hasDialog that the node has a configuration dialog.
 */
package ws.alnodex.nodes.retrieval.utils.multipart;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

/**
 * Factory for {@link MultipartEncodedHttpEntityCreatorNodeModel}.
 */
public class MultipartEncodedHttpEntityCreatorNodeFactory
        extends DefaultNodeFactory<MultipartEncodedHttpEntityCreatorNodeModel> {

    @Override
    public MultipartEncodedHttpEntityCreatorNodeModel createNodeModel() {
        return new MultipartEncodedHttpEntityCreatorNodeModel();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        return new MultipartEncodedHttpEntityCreatorNodeDialog();
    }

}
