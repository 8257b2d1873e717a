/*
 * Builds the writer node's dialog: one save-mode file chooser for the output path, filtered to the
 * model file extension. setDialogTypeSaveWithExtension forces that extension onto the saved file
 * name. createSettingsFilePath returns a new model on each call, keyed by the writer node model's
 * output-file key, so any model built from it reads and writes the same setting.
 */
package ws.alnodex.nodes.classification.text;

import javax.swing.JFileChooser;

import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentFileChooser;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * Dialog panel to the text classifier model writer node.
 * 
 */
public class TextClassifierModelWriterNodeDialog extends DefaultNodeSettingsPane {
	private static final String FILE_HISTORY_ID = "ws.alnodex.nodes.classification.text.TextClassifierModelWriter.path";

	/**
	 * Creates new dialog.
	 */
	protected TextClassifierModelWriterNodeDialog() {
		super();
		DialogComponentFileChooser fileChooser = new DialogComponentFileChooser(createSettingsFilePath(),
				FILE_HISTORY_ID, JFileChooser.SAVE_DIALOG, false, new String[] { TextClassifierModelWriterNodeModel.TEXT_CLASSIFIER_MODEL_FILE_EXTENSION });
		// Makes the chooser add the model extension to a chosen name when it is missing.
		fileChooser.setDialogTypeSaveWithExtension(TextClassifierModelWriterNodeModel.TEXT_CLASSIFIER_MODEL_FILE_EXTENSION);
		this.addDialogComponent(fileChooser);
	}

	/**
	 * Each call returns a separate model; instances stay in step only through the shared key.
	 */
	static SettingsModelString createSettingsFilePath() {
		return new SettingsModelString(TextClassifierModelWriterNodeModel.CFGKEY_OUTPUT_FILE, null);
	}
}
