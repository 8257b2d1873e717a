/*
 * Groups the n-gram extractor's settings: the text column, the feature setting configuration, the
 * output column name and the drop flag. Save, load and validate handle them in the same order,
 * each under its own key. The text column and feature configuration are loaded and validated
 * directly, so errors from their own methods propagate. The output name and drop flag go through
 * the helper's try methods instead.
 */
package ws.alnodex.nodes.extraction.ngram;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.nodes.NodeSettings;
import ws.alnodex.nodes.classification.text.FeatureSettingsConfiguration;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

class NGramExtractorNodeSettings implements NodeSettings {
    private static final String CFGKEY_TEXT_COLUMN_NAME = "settingTextColumn";
    private static final String CFGKEY_OUTPUT_COLUMN_NAME = "settingOutputColumn";
    private static final String CFGKEY_DROP_TEXT_COLUMN = "settingsDropTextColumn";

    /**
     * Defaults to null, so no column is selected until the user picks one.
     */
    final SettingsModelString textColumn = new SettingsModelString(CFGKEY_TEXT_COLUMN_NAME, null);
    final FeatureSettingsConfiguration featureSettingsConfig = new FeatureSettingsConfiguration();
    /**
     * A null or empty value makes the model derive the column name from the input column and the
     * feature setting.
     */
    final SettingsModelString outputColumn = new SettingsModelString(CFGKEY_OUTPUT_COLUMN_NAME, null);
    /**
     * Defaults to false, so the input text column is kept.
     */
    SettingsModelBoolean dropTextColumn = new SettingsModelBoolean(CFGKEY_DROP_TEXT_COLUMN, false);

    /**
     * The order of writes matches the order of reads in load and validate.
     */
    @Override
    public void saveSettingsTo(final NodeSettingsWO settings) {
        textColumn.saveSettingsTo(settings);
        featureSettingsConfig.saveSettingsTo(settings);
        outputColumn.saveSettingsTo(settings);
        dropTextColumn.saveSettingsTo(settings);
    }

    @Override
    public void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        textColumn.loadSettingsFrom(settings);
        featureSettingsConfig.loadValidatedSettingsFrom(settings);
        AlnodexKnimeHelper.tryLoadValidatedSettings(settings, outputColumn);
        AlnodexKnimeHelper.tryLoadValidatedSettings(settings, dropTextColumn);

    }

    @Override
    public void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        textColumn.validateSettings(settings);
        featureSettingsConfig.validateSettings(settings);
        AlnodexKnimeHelper.tryValidateSettings(settings, outputColumn);
        AlnodexKnimeHelper.tryValidateSettings(settings, dropTextColumn);
    }
}
