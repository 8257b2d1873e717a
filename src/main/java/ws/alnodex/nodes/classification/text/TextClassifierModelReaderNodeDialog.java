/*
 * Shows one open-mode file chooser for a saved classifier model, filtered to the extension the
 * writer node uses. Its settings model comes from createSettingsFilePath, which the reader node
 * model also calls, so both use the same key.
 */
package ws.alnodex.nodes.classification.text;

import javax.swing.JFileChooser;

import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentFileChooser;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * Dialog panel to the text classifier model reader node.
 * 
 */
public class TextClassifierModelReaderNodeDialog extends DefaultNodeSettingsPane {
	/**
	 * Key under which the chooser keeps its history of recent paths.
	 */
	private static final String FILE_HISTORY_ID = "ws.alnodex.nodes.classification.text.TextClassifierModelReader.path";

	/**
	 * Creates new dialog.
	 */
	protected TextClassifierModelReaderNodeDialog() {
		super();
		this.addDialogComponent(new DialogComponentFileChooser(createSettingsFilePath(), FILE_HISTORY_ID,
				JFileChooser.OPEN_DIALOG, false, new String[] { TextClassifierModelWriterNodeModel.TEXT_CLASSIFIER_MODEL_FILE_EXTENSION }));
	}

	/**
	 * Returns a new model on each call; instances match only through the shared key.
	 */
	static SettingsModelString createSettingsFilePath() {
		return new SettingsModelString(TextClassifierModelReaderNodeModel.CFGKEY_INPUT_FILE, null);
	}
}
