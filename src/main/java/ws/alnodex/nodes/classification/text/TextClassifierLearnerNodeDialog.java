/*
 * Builds the learner's settings dialog from a TextClassifierLearnerSettings instance, so each
 * component edits the same keys the node model saves and loads. The text and category pickers
 * accept only string columns, the weight picker only integer columns, and the feature options come
 * from the feature configuration.
 */
package ws.alnodex.nodes.classification.text;

import org.knime.core.data.IntValue;
import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;

/**
 * Default NodeDialog for the TextClassifierLearner
 *
 */
public class TextClassifierLearnerNodeDialog extends DefaultNodeSettingsPane {

	private final TextClassifierLearnerSettings settings = new TextClassifierLearnerSettings();

	protected TextClassifierLearnerNodeDialog() {
		super();

		this.addDialogComponent(new DialogComponentColumnNameSelection(this.settings.textColumn, "Text input",
				0, StringValue.class));
		this.addDialogComponent(new DialogComponentColumnNameSelection(this.settings.categoryColumn,
				"Category input", 0, StringValue.class));

		// The false and true arguments make this picker not required and add a none entry, so
		// training can run without a weight column.
		this.addDialogComponent(new DialogComponentColumnNameSelection(this.settings.weightColumn,
				"Weight input (optional)", 0, false, true, IntValue.class));

		this.settings.featureSettings.createFeatureSettingConfig(this);

		// Components added after this call go onto the new tab, keeping the memory switch apart
		// from the column choices.
		this.createNewTab("Expert settings");
		this.addDialogComponent(new DialogComponentBoolean(this.settings.disableMemoryWarnings,
				"Do not stop on memory warnings"));
	}

}
