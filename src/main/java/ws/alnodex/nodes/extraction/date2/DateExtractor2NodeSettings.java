/*
 * Holds the Date Extractor 2 node's six settings as KNIME settings models and saves, validates and
 * loads them together through the `all` array. The getters hand out the models themselves, while
 * the value accessors read them; getMappingStrategy turns the stored label back into a
 * MappingStrategy. Validation checks every model, then that the mapping label names a strategy and
 * that the output column name is not blank. loadValidatedSettingsFrom relies on validateSettings
 * having run first.
 */
package ws.alnodex.nodes.extraction.date2;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModel;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.nodes.NodeSettings;

/**
 * The settings of the Date Extractor 2 node, shared by its model and dialog.
 */
class DateExtractor2NodeSettings implements NodeSettings {

    /** These keys are stored in saved workflows. */
    private static final String CFGKEY_INPUT_COLUMN_NAME = "inputColumnName";
    private static final String CFGKEY_DROP_INPUT_COLUMN = "dropInputColumn";
    private static final String CFGKEY_OUTPUT_COLUMN_NAME = "outputColumnName";
    private static final String CFGKEY_MAPPING = "mapping";
    private static final String CFGKEY_APPEND_FORMAT = "appendFormat";
    private static final String CFGKEY_APPEND_ROW_ID = "appendRowId";

    /**
     * A default that is not blank, so fresh settings pass the blank-name check in
     * validateSettings.
     */
    private static final String DEFAULT_OUTPUT_COLUMN_NAME = "Extracted date";

    /** null until a column is chosen or guessed. */
    private final SettingsModelString settingInputColumnName = new SettingsModelString(CFGKEY_INPUT_COLUMN_NAME, null);
    private final SettingsModelBoolean settingDropInputColumn = new SettingsModelBoolean(CFGKEY_DROP_INPUT_COLUMN, false);
    private final SettingsModelString settingOutputColumnName = new SettingsModelString(CFGKEY_OUTPUT_COLUMN_NAME,
            DEFAULT_OUTPUT_COLUMN_NAME);
    /** The label of a {@link MappingStrategy}. */
    private final SettingsModelString settingMapping = new SettingsModelString(CFGKEY_MAPPING,
            MappingStrategy.FIRST.getLabel());
    private final SettingsModelBoolean settingAppendFormat = new SettingsModelBoolean(CFGKEY_APPEND_FORMAT, false);
    private final SettingsModelBoolean settingAppendRowId = new SettingsModelBoolean(CFGKEY_APPEND_ROW_ID, false);

    /**
     * Every setting must be listed here, or it is not saved, validated or loaded; the three loops
     * walk this array in the same order.
     */
    private final SettingsModel[] all = { settingInputColumnName, settingDropInputColumn, settingOutputColumnName,
            settingMapping, settingAppendFormat, settingAppendRowId };

    /**
     * Returns the model itself rather than its value, so whoever changes it changes these settings
     * too.
     */
    SettingsModelString getSettingInputColumnName() {
        return settingInputColumnName;
    }

    SettingsModelBoolean getSettingDropInputColumn() {
        return settingDropInputColumn;
    }

    SettingsModelString getSettingOutputColumnName() {
        return settingOutputColumnName;
    }

    SettingsModelString getSettingMapping() {
        return settingMapping;
    }

    SettingsModelBoolean getSettingAppendFormat() {
        return settingAppendFormat;
    }

    SettingsModelBoolean getSettingAppendRowId() {
        return settingAppendRowId;
    }

    String getInputColumnName() {
        return settingInputColumnName.getStringValue();
    }

    void setInputColumnName(String inputColumnName) {
        settingInputColumnName.setStringValue(inputColumnName);
    }

    boolean isDropInputColumn() {
        return settingDropInputColumn.getBooleanValue();
    }

    String getOutputColumnName() {
        return settingOutputColumnName.getStringValue();
    }

    boolean isAppendFormat() {
        return settingAppendFormat.getBooleanValue();
    }

    boolean isAppendRowId() {
        return settingAppendRowId.getBooleanValue();
    }

    /**
     * @return The strategy whose label is stored.
     * @throws IllegalStateException When no strategy has the stored label.
     */
    MappingStrategy getMappingStrategy() {
        // The lookup matches the label exactly, so settings stored with a label that no longer
        // exists in MappingStrategy throw here.
        return MappingStrategy.fromLabel(settingMapping.getStringValue());
    }

    @Override
    public void saveSettingsTo(NodeSettingsWO settings) {
        for (SettingsModel model : all) {
            model.saveSettingsTo(settings);
        }
    }

    @Override
    public void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        for (SettingsModel model : all) {
            model.validateSettings(settings);
        }
        // Runs after the models' own checks; an unknown label's IllegalStateException is rethrown
        // as InvalidSettingsException so it is reported as invalid settings.
        String mapping = settings.getString(CFGKEY_MAPPING);
        try {
            MappingStrategy.fromLabel(mapping);
        } catch (IllegalStateException e) {
            throw new InvalidSettingsException(e.getMessage());
        }
        // The "" default makes a missing key count as blank, and isBlank also rejects names of
        // only white space, such as "   ".
        if (settings.getString(CFGKEY_OUTPUT_COLUMN_NAME, "").isBlank()) {
            throw new InvalidSettingsException("Please give a name for the output column.");
        }
    }

    @Override
    public void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // Does no checks of its own, so values that skipped validateSettings, such as an unknown
        // mapping label, only fail later in getMappingStrategy.
        for (SettingsModel model : all) {
            model.loadSettingsFrom(settings);
        }
    }

}
