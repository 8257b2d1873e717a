package ws.alnodex.nodes.helper.math;

import org.knime.core.data.BooleanValue;
import org.knime.core.data.IntValue;
import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * Dialog for the average precision calculator node.
 * 
 */
public class APCalculatorNodeDialog extends DefaultNodeSettingsPane {

    /**
     * Dialog with a selection for the relevance column (Boolean, Integer or String).
     */
    protected APCalculatorNodeDialog() {
        // Offers the same three value types that getRelevanceValue can turn into a boolean.
        addDialogComponent(new DialogComponentColumnNameSelection(createSettingsColumn(), "Relevance column", 0,
                BooleanValue.class, IntValue.class, StringValue.class));
    }

    /**
     * Dialog and model both build this setting here, so they share one key. The null default
     * leaves the column unset until configure guesses one.
     */
    static SettingsModelString createSettingsColumn() {
        return new SettingsModelString(APCalculatorNodeModel.CFGKEY_RELEVANT_COLUMN_NAME, null);
    }
}
