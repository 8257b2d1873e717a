/*
 * Holds the five settings of the location extractor node as KNIME settings models and moves them
 * as a group to and from the node settings. The node model and the dialog each create their own
 * instance, and both persist values under the same config keys, so loading fails with
 * InvalidSettingsException when a key is absent. Output mapping and disambiguation method are
 * stored as enum labels, which getMappingStrategy and getDisambiguation turn back into enum
 * constants.
 */
package ws.alnodex.nodes.extraction.location2.extractor;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelDouble;
import org.knime.core.node.defaultnodesettings.SettingsModelDoubleBounded;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.extraction.location.disambiguation.LocationDisambiguation;

/**
 * The settings model for the {@link LocationExtractor2NodeModel}.
 */
class LocationExtractor2NodeSettings {

    /**
     * Config keys under which each value is saved; renaming one makes settings stored under the
     * old key fail to load.
     */
    private static final String CFGKEY_INPUT_COLUMN_NAME = "settingInputColumn";
    private static final String CFGKEY_OUTPUT_COLUMN_PREFIX = "outputColumnPrefix";
    private static final String CFGKEY_OUTPUT_MAPPING = "outputMapping";
    private static final String CFGKEY_DISAMBIGUATION_METHOD = "dismbiguationMethod";
    private static final String CFGKEY_DISAMBIGUATION_TRUST = "disambiguationTrust";
    private static final double DEFAULT_DISAMBIGUATION_TRUST = 0.1;

    final SettingsModelString inputColumn = new SettingsModelString(CFGKEY_INPUT_COLUMN_NAME, null);
    final SettingsModelString outputColumnPrefix = new SettingsModelString(CFGKEY_OUTPUT_COLUMN_PREFIX, null);
    final SettingsModelString outputMapping = new SettingsModelString(CFGKEY_OUTPUT_MAPPING, LocationExtractor2NodeModel.MappingStrategy.ROWS_OR_MISSING.label);
    final SettingsModelString disambiguationMethod = new SettingsModelString(CFGKEY_DISAMBIGUATION_METHOD, LocationExtractor2NodeModel.DisambiguationMethod.ML_ALL.label);
    /**
     * Trust is bounded to 0 to 1, so validateSettings rejects stored values outside that range;
     * the default is 0.1.
     */
    final SettingsModelDouble disambiguationTrust = new SettingsModelDoubleBounded(CFGKEY_DISAMBIGUATION_TRUST, DEFAULT_DISAMBIGUATION_TRUST, 0, 1);

    LocationExtractor2NodeSettings() {
        // Whenever the selected method changes, trust is enabled only if the newly chosen method
        // reports that it supports it.
        disambiguationMethod.addChangeListener(l -> disambiguationTrust.setEnabled(getDisambiguationMethod().supportsTrust()));
    }

    void saveSettings(NodeSettingsWO settings) {
        inputColumn.saveSettingsTo(settings);
        outputColumnPrefix.saveSettingsTo(settings);
        outputMapping.saveSettingsTo(settings);
        disambiguationMethod.saveSettingsTo(settings);
        disambiguationTrust.saveSettingsTo(settings);
    }

    void loadSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        inputColumn.loadSettingsFrom(settings);
        outputColumnPrefix.loadSettingsFrom(settings);
        outputMapping.loadSettingsFrom(settings);
        disambiguationMethod.loadSettingsFrom(settings);
        disambiguationTrust.loadSettingsFrom(settings);
    }

    /**
     * Checks each stored value against its model without changing the current values.
     */
    void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        inputColumn.validateSettings(settings);
        outputColumnPrefix.validateSettings(settings);
        outputMapping.validateSettings(settings);
        disambiguationMethod.validateSettings(settings);
        disambiguationTrust.validateSettings(settings);
    }

    LocationExtractor2NodeModel.MappingStrategy getMappingStrategy() {
        return LocationExtractor2NodeModel.MappingStrategy.getByLabel(outputMapping.getStringValue());
    }

    /**
     * Resolves the stored label to a method and lets that method build its disambiguation from
     * these settings; any exception raised while building it reaches the caller.
     */
    LocationDisambiguation getDisambiguation() throws Exception {
        return getDisambiguationMethod().createDisambiguation(this);
    }

    private LocationExtractor2NodeModel.DisambiguationMethod getDisambiguationMethod() {
        return LocationExtractor2NodeModel.DisambiguationMethod.getByLabel(disambiguationMethod.getStringValue());
    }

}
