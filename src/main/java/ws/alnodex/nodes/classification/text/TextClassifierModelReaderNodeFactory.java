/*
 * Creates the reader node either with an empty path or, through a creation context, with the path
 * set from the context's URL. It also supplies the file dialog, declares zero views and throws if
 * a view is requested anyway.
 */
package ws.alnodex.nodes.classification.text;

import org.knime.core.node.ContextAwareNodeFactory;
import org.knime.core.node.NodeCreationContext;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;

/**
 * The factory builds the model and dialog parts of the text classifier model reader node.
 * 
 */
public class TextClassifierModelReaderNodeFactory extends ContextAwareNodeFactory<TextClassifierModelReaderNodeModel> {

	@Override
	public TextClassifierModelReaderNodeModel createNodeModel() {
		return new TextClassifierModelReaderNodeModel();
	}

	@Override
	public int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<TextClassifierModelReaderNodeModel> createNodeView(final int viewIndex,
			final TextClassifierModelReaderNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean hasDialog() {
		return true;
	}

	@Override
	public NodeDialogPane createNodeDialogPane() {
		return new TextClassifierModelReaderNodeDialog();
	}

	@Override
	public TextClassifierModelReaderNodeModel createNodeModel(final NodeCreationContext context) {
		return new TextClassifierModelReaderNodeModel(context);
	}
}
