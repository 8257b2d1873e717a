/*
 * Builds the settings dialog for the encoding node. Four components edit the input column, the
 * drop flag, the code length and the output name. On save, the code length gets extra checks, and
 * a bad length stops the save before it reaches the model.
 */
package ws.alnodex.nodes.geo.openlocationcode.creator;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentNumber;
import org.knime.core.node.defaultnodesettings.DialogComponentString;

import ws.alnodex.nodes.extraction.location.GeoCoordinateValue;

class OpenLocationCodeCreatorNodeDialog extends DefaultNodeSettingsPane {

    /**
     * The dialog has its own instance of the settings, so the dialog and the model exchange values
     * only through the saved keys, not through this object.
     */
    private final OpenLocationCodeCreatorSettings nodeSettings = new OpenLocationCodeCreatorSettings();

    OpenLocationCodeCreatorNodeDialog() {
        addDialogComponent(new DialogComponentColumnNameSelection(nodeSettings.inputColumn, "Input", 0, GeoCoordinateValue.class));
        addDialogComponent(new DialogComponentBoolean(nodeSettings.dropInputColumn, "Drop input column"));
        addDialogComponent(new DialogComponentNumber(nodeSettings.codeLength, "Code length", 1));
        addDialogComponent(new DialogComponentString(nodeSettings.outputColumn, "Output column name", false, 15));
    }

    /**
     * Runs when the dialog saves and writes nothing itself; throwing here keeps the framework from
     * applying the dialog's settings.
     */
    @Override
    public void saveAdditionalSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        int codeLength = nodeSettings.codeLength.getIntValue();
        // The accepted lengths are 4, 6, 8 and every value from 10 to 15. For example, 9 fails the
        // even-length rule below 10, while 11 passes because that rule stops at 10.
        if (codeLength < 4) {
            throw new InvalidSettingsException("Code length must be at least 4");
        } else if (codeLength < 10 &&
                codeLength % 2 != 0) {
            throw new InvalidSettingsException("Below 10, only even code lengths are allowed");
        } else if (codeLength > 15) {
            throw new InvalidSettingsException("Code length must not be greater than 15");
        }
    }

}
