package ws.alnodex.nodes.extraction.location.coordinate.parser;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * <p>The settings model used in the {@link CoordinateParserNodeModel}.</p>
 */
class CoordinateParserSettings {

    /** The name of the column containing the coordinate strings to parse. */
    final SettingsModelString inputColumn = new SettingsModelString("inputColumn", null);

    /**
     * Whether the input column is removed from the output; off by default, so the input is kept.
     */
    final SettingsModelBoolean dropInputColumn = new SettingsModelBoolean("dropInputColumn", false);
    
    /**
     * Name of the appended column; null or empty makes the model derive a name from the input
     * column.
     */
    final SettingsModelString parsedColumn = new SettingsModelString("parsedColumn", null);

    /**
     * Writes current settings to the given node settings object.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        // These three keys are what saved workflows store; renaming one makes older settings fail
        // validation.
        inputColumn.saveSettingsTo(settings);
        dropInputColumn.saveSettingsTo(settings);
        parsedColumn.saveSettingsTo(settings);
    }

    /**
     * This is called by the framework and can normally be used for any kind of validation checks.
     */
    void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Every key is checked before anything is loaded, so one missing or mistyped key rejects
        // the whole settings object.
        inputColumn.validateSettings(settings);
        dropInputColumn.validateSettings(settings);
        parsedColumn.validateSettings(settings);
    }

    /**
     * This method is called by the framework to load the values that were previously validated by
     * {@link #validateSettings(NodeSettingsRO)}.
     */
    void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        inputColumn.loadSettingsFrom(settings);
        dropInputColumn.loadSettingsFrom(settings);
        parsedColumn.loadSettingsFrom(settings);
    }

}
