/*
 * Holds the learner's settings models, shared by the dialog and the node model, and saves,
 * validates and loads them under fixed keys. The text and category columns are loaded and
 * validated directly, so they must be present; the weight column and the memory switch go through
 * the helper's try variants, and the feature options are delegated to their own configuration
 * object.
 */
package ws.alnodex.nodes.classification.text;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.nodes.NodeSettings;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

class TextClassifierLearnerSettings implements NodeSettings {

	/**
	 * These strings are the keys stored in saved workflows; renaming one stops settings saved
	 * under the old key from loading.
	 */
	private static final String CFGKEY_TEXT_COLUMN_NAME = "settingTextColumn";
	private static final String CFGKEY_CATEGORY_COLUMN_NAME = "settingCategoryColumn";
	private static final String CFGKEY_WEIGHT = "documentWeight";
	private static final String CFGKEY_DISABLE_MEMORY_WARNING = "disableMemoryWarnings";

	/**
	 * Package-visible so the dialog and the node model can bind components to these models and
	 * read them directly.
	 */
	final SettingsModelString textColumn = createSettingsTextColumn();
	final SettingsModelString categoryColumn = createSettingsCategoryColumn();
	final SettingsModelString weightColumn = createSettingsDocumentWeight();
	final FeatureSettingsConfiguration featureSettings = new FeatureSettingsConfiguration();
	/**
	 * Defaults to false, so the node stops on memory warnings unless the user turns this on.
	 */
	final SettingsModelBoolean disableMemoryWarnings = new SettingsModelBoolean(CFGKEY_DISABLE_MEMORY_WARNING, false);

	private static SettingsModelString createSettingsTextColumn() {
		// Starts as null, meaning no column is chosen until the dialog or configure sets one.
		return new SettingsModelString(CFGKEY_TEXT_COLUMN_NAME, null);
	}

	private static SettingsModelString createSettingsCategoryColumn() {
		return new SettingsModelString(CFGKEY_CATEGORY_COLUMN_NAME, null);
	}

	private static SettingsModelString createSettingsDocumentWeight() {
		return new SettingsModelString(CFGKEY_WEIGHT, null);
	}

	@Override
	public void saveSettingsTo(final NodeSettingsWO settings) {
		this.textColumn.saveSettingsTo(settings);
		this.categoryColumn.saveSettingsTo(settings);
		this.weightColumn.saveSettingsTo(settings);
		this.featureSettings.saveSettingsTo(settings);
		this.disableMemoryWarnings.saveSettingsTo(settings);
	}

	@Override
	public void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
		// Keys are looked up by name, so this order need not match saveSettingsTo.
		this.textColumn.loadSettingsFrom(settings);
		this.categoryColumn.loadSettingsFrom(settings);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, this.weightColumn);
		this.featureSettings.loadValidatedSettingsFrom(settings);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, this.disableMemoryWarnings);
	}

	@Override
	public void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
		this.textColumn.validateSettings(settings);
		this.categoryColumn.validateSettings(settings);
		AlnodexKnimeHelper.tryValidateSettings(settings, this.weightColumn);
		this.featureSettings.validateSettings(settings);
		AlnodexKnimeHelper.tryValidateSettings(settings, this.disableMemoryWarnings);
	}

}
