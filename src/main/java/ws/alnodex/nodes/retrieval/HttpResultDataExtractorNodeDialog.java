/*
 * Builds the configuration dialog for the data extractor node and provides static settings-model
 * factories that the node model also calls. The dialog and the model each hold their own models,
 * bound to the same config keys and defaults. The input column picker offers only HttpResultValue
 * columns of the single input port, and the four boolean options all default to false.
 */
package ws.alnodex.nodes.retrieval;

import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * Dialog for configuring the {@link HttpResultDataExtractorNodeModel}.
 */
public class HttpResultDataExtractorNodeDialog extends DefaultNodeSettingsPane {

    protected HttpResultDataExtractorNodeDialog() {
        super();
        // Port 0 is the only input table, and only columns compatible with HttpResultValue are
        // listed.
        addDialogComponent(new DialogComponentColumnNameSelection(createSettingsInputColumn(), "HttpResult input", 0, HttpResultValue.class));
        addDialogComponent(new DialogComponentBoolean(createSettingsStatusColumn(), "Append HTTP status code"));
        addDialogComponent(new DialogComponentBoolean(createSettingsHeadersColumns(), "Append header information"));
        addDialogComponent(new DialogComponentBoolean(createSettingsModelLocations(), "Append redirected locations"));
        addDialogComponent(new DialogComponentBoolean(createSettingsModelBinary(), "Create binary cell (instead of string)"));
    }

    /**
     * Each call returns a new model. The null default leaves the column unset until the user picks
     * one or the model's configure step stores a guessed one.
     */
    static SettingsModelString createSettingsInputColumn() {
        return new SettingsModelString(HttpResultDataExtractorNodeModel.CFGKEY_INPUT_COLUMN_NAME, null);
    }

    static SettingsModelBoolean createSettingsStatusColumn() {
        return new SettingsModelBoolean(HttpResultDataExtractorNodeModel.CFGKEY_APPEND_STATUS, false);
    }

    static SettingsModelBoolean createSettingsHeadersColumns() {
        return new SettingsModelBoolean(HttpResultDataExtractorNodeModel.CFGKEY_APPEND_HEADERS, false);
    }

    static SettingsModelBoolean createSettingsModelBinary() {
        return new SettingsModelBoolean(HttpResultDataExtractorNodeModel.CFGKEY_BINARY_OUTPUT, false);
    }

    static SettingsModelBoolean createSettingsModelLocations() {
        return new SettingsModelBoolean(HttpResultDataExtractorNodeModel.CFGKEY_LOCATIONS, false);
    }
}
