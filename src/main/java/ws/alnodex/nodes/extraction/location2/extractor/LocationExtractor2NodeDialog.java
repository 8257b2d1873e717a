/*
 * Builds the configuration dialog of the location extractor node from five components, each bound
 * to one settings model of the dialog's own LocationExtractor2NodeSettings instance, so the dialog
 * reads and writes the same config keys the node model uses. Choosing a disambiguation method
 * fires the listener registered in that settings instance, which enables the Minimum Trust spinner
 * only for methods that support trust.
 */
package ws.alnodex.nodes.extraction.location2.extractor;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentNumber;
import org.knime.core.node.defaultnodesettings.DialogComponentString;
import org.knime.core.node.defaultnodesettings.DialogComponentStringSelection;

/**
 * KNIME dialog for the {@link LocationExtractor2NodeModel}.
 */
class LocationExtractor2NodeDialog extends DefaultNodeSettingsPane {

    private final LocationExtractor2NodeSettings nodeSettings = new LocationExtractor2NodeSettings();

    protected LocationExtractor2NodeDialog() {
        // Only columns of the table port that are compatible with StringValue are offered for
        // selection.
        addDialogComponent(new DialogComponentColumnNameSelection(nodeSettings.inputColumn, "Input", LocationExtractor2NodeModel.INPORT_TABLE, StringValue.class));
        addDialogComponent(new DialogComponentStringSelection(nodeSettings.disambiguationMethod, "Disambiguation", LocationExtractor2NodeModel.DisambiguationMethod.getLabels()));
        addDialogComponent(new DialogComponentNumber(nodeSettings.disambiguationTrust, "Minimum Trust", 0.05));
        addDialogComponent(new DialogComponentStringSelection(nodeSettings.outputMapping, "Output", LocationExtractor2NodeModel.MappingStrategy.getLabels()));
        addDialogComponent(new DialogComponentString(nodeSettings.outputColumnPrefix, "Output Column Prefix"));
    }

}
