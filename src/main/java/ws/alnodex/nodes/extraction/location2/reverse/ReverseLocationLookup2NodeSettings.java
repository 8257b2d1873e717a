/*
 * Holds the five settings of the reverse location lookup node as KNIME settings models and saves,
 * loads and validates them together under fixed config keys. The dialog and the node model each
 * hold their own instance. The output mapping is kept as an enum label, which getMappingStrategy
 * turns back into a constant.
 */
package ws.alnodex.nodes.extraction.location2.reverse;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelDouble;
import org.knime.core.node.defaultnodesettings.SettingsModelDoubleBounded;
import org.knime.core.node.defaultnodesettings.SettingsModelInteger;
import org.knime.core.node.defaultnodesettings.SettingsModelIntegerBounded;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * The settings model for the {@link ReverseLocationLookup2NodeModel}.
 */
class ReverseLocationLookup2NodeSettings {

    /**
     * Renaming any key makes settings saved under the old key fail to load with
     * InvalidSettingsException.
     */
    private static final String CFGKEY_COORDINATE_COLUMN = "coordinateInputColumn";
    /**
     * Package-visible, unlike most of the other keys, so other classes in this package can refer
     * to it.
     */
    static final String CFGKEY_OUTPUT_COLUMN_PREFIX = "outputColumnPrefix";

    private static final String CFGKEY_RADIUS = "searchRadius";
    private static final int DEFAULT_RADIUS = 1;

    private static final String CFGKEY_NUM_RESULTS = "numResults";
    private static final int DEFAULT_NUM_RESULTS = 10;

    static final String CFGKEY_OUTPUT_MAPPING = "outputMapping";

    final SettingsModelString settingCoordinateInputColumn = new SettingsModelString(CFGKEY_COORDINATE_COLUMN, null);
    final SettingsModelString outputMapping = new SettingsModelString(CFGKEY_OUTPUT_MAPPING, ReverseLocationLookup2NodeModel.MappingStrategy.ROWS.label);
    final SettingsModelString outputColumnPrefix = new SettingsModelString(CFGKEY_OUTPUT_COLUMN_PREFIX, null);
    /**
     * Radius in kilometers, bounded to 0 to 100 with a default of 1; validateSettings rejects
     * stored values outside that range.
     */
    final SettingsModelDouble settingSearchRadius = new SettingsModelDoubleBounded(CFGKEY_RADIUS, DEFAULT_RADIUS, 0, 100);
    /**
     * Allows at least 1 and at most 1000 results, with 10 by default.
     */
    final SettingsModelInteger settingNumResults = new SettingsModelIntegerBounded(CFGKEY_NUM_RESULTS, DEFAULT_NUM_RESULTS, 1, 1000);

    void saveSettings(NodeSettingsWO settings) {
        settingCoordinateInputColumn.saveSettingsTo(settings);
        outputMapping.saveSettingsTo(settings);
        outputColumnPrefix.saveSettingsTo(settings);
        settingSearchRadius.saveSettingsTo(settings);
        settingNumResults.saveSettingsTo(settings);
    }

    void loadSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        settingCoordinateInputColumn.loadSettingsFrom(settings);
        outputMapping.loadSettingsFrom(settings);
        outputColumnPrefix.loadSettingsFrom(settings);
        settingSearchRadius.loadSettingsFrom(settings);
        settingNumResults.loadSettingsFrom(settings);
    }

    /**
     * Checks the stored values without applying them, so a radius of 150 or a result count of 0 is
     * rejected.
     */
    void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        settingCoordinateInputColumn.validateSettings(settings);
        outputMapping.validateSettings(settings);
        outputColumnPrefix.validateSettings(settings);
        settingSearchRadius.validateSettings(settings);
        settingNumResults.validateSettings(settings);
    }

    ReverseLocationLookup2NodeModel.MappingStrategy getMappingStrategy() {
        return ReverseLocationLookup2NodeModel.MappingStrategy.getByLabel(outputMapping.getStringValue());
    }

}
