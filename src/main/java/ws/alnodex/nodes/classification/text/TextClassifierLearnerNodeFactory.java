/*
 * Registers the learner node: it hands out a new TextClassifierLearnerNodeModel and its settings
 * dialog, declares zero views, and returns null from createNodeView.
 */
package ws.alnodex.nodes.classification.text;

import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeView;

public class TextClassifierLearnerNodeFactory extends NodeFactory<TextClassifierLearnerNodeModel> {

	@Override
	public TextClassifierLearnerNodeModel createNodeModel() {
		return new TextClassifierLearnerNodeModel();
	}

	@Override
	public int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<TextClassifierLearnerNodeModel> createNodeView(int viewIndex, TextClassifierLearnerNodeModel nodeModel) {
		return null;
	}

	@Override
	public boolean hasDialog() {
		return true;
	}

	@Override
	public NodeDialogPane createNodeDialogPane() {
		return new TextClassifierLearnerNodeDialog();
	}
}
