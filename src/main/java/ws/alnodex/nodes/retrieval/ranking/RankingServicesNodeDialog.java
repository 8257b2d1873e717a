/*
 * Builds the settings dialog for the ranking node: a URL column picker on input port 0 limited to
 * string-compatible columns, and a list of service names taken from the model's sorted SERVICES
 * list. The model uses the same two static factories, so dialog and model read and write the same
 * configuration keys.
 */
package ws.alnodex.nodes.retrieval.ranking;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentLabel;
import org.knime.core.node.defaultnodesettings.DialogComponentStringListSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelString;
import org.knime.core.node.defaultnodesettings.SettingsModelStringArray;

@Deprecated
public class RankingServicesNodeDialog extends DefaultNodeSettingsPane {

    protected RankingServicesNodeDialog() {
        addDialogComponent(new DialogComponentColumnNameSelection(createSettingsUrlColumnName(), "URL input", 0, StringValue.class));
        addDialogComponent(new DialogComponentStringListSelection(createSettingsModelService(), "Ranking services",
                RankingServicesNodeModel.SERVICES, true, -1));
        addDialogComponent(new DialogComponentLabel(
                "Note: Use Shift key to select multiple services. API keys may need to be set up in Preferences."));
    }
    
    /**
     * The default is null, so no column is chosen until the user picks one or the model's
     * configure step writes a guessed one.
     */
    static SettingsModelString createSettingsUrlColumnName() {
        return new SettingsModelString(RankingServicesNodeModel.CFGKEY_URL_COLUMN_NAME, null);
    }

    /**
     * No service is selected by default; the model treats a null array as an empty selection.
     */
    static SettingsModelStringArray createSettingsModelService() {
        return new SettingsModelStringArray(RankingServicesNodeModel.CFGKEY_SERVICE, null);
    }
}
