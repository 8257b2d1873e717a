/*
 * Registers the first node version with the framework. It supplies the GET-only model and its
 * dialog, and declares that the node has no views.
 */
package ws.alnodex.nodes.retrieval;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

/**
 * Factory for the <tt>HTTP GET v1</tt> node.
 * 
 * @see HttpRetrieverNodeFactory2
 * 
 */
public class HttpRetrieverNodeFactory extends NodeFactory<HttpRetrieverNodeModel> {

	@Override
	public HttpRetrieverNodeModel createNodeModel() {
		return new HttpRetrieverNodeModel();
	}

	@Override
	public int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<HttpRetrieverNodeModel> createNodeView(int viewIndex, HttpRetrieverNodeModel nodeModel) {
		// Returns null because getNrNodeViews reports zero views, so no view index is ever valid.
		return null;
	}

	@Override
	public boolean hasDialog() {
		return true;
	}

	@Override
	public NodeDialogPane createNodeDialogPane() {
		return new HttpRetrieverNodeDialog();
	}

}
