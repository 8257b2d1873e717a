/*
 * Creates the deprecated regex extractor node model and declares that the node has a dialog.
 */
package ws.alnodex.nodes.extraction.regex;

import org.knime.core.node.NodeDialogPane;

import ws.alnodex.nodes.DefaultNodeFactory;

/**
 * <p>
 * Factory for new {@link RegexExtractorNodeModel} nodes.
 * </p>
 * 
 * @see RegexExtractorNodeModel
 * @see RegexExtractorNodeDialog
 */
@Deprecated
public class RegexExtractorNodeFactory extends DefaultNodeFactory<RegexExtractorNodeModel> {

    @Override
    public RegexExtractorNodeModel createNodeModel() {
        return new RegexExtractorNodeModel();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane() {
        // Each call builds a new dialog with its own settings object and widget.
        return new RegexExtractorNodeDialog();
    }
}
