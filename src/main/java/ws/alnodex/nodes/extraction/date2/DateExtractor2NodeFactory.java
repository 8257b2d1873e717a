/*
 * Registers the date extractor node, creating a new model for each node along with its dialog.
 * Members not overridden here come from the shared base factory.
 */
package ws.alnodex.nodes.extraction.date2;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

/**
 * <code>NodeFactory</code> for the "DateExtractorNode" Node.
 * 
 */
public class DateExtractor2NodeFactory extends DefaultNodeFactory<DateExtractor2NodeModel> {

	/**
	 * {@inheritDoc}
	 */
	@Override
    public DateExtractor2NodeModel createNodeModel() {
		return new DateExtractor2NodeModel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasDialog() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
    public NodeDialogPane createNodeDialogPane() {
		return new DateExtractor2NodeDialog();
	}

}
