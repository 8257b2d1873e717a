/*
 * Lays out the predictor's settings on two tabs. Each component is bound to a new settings model
 * from TextClassifierPredictorNodeSettings, so its key and default match the node model.
 */
package ws.alnodex.nodes.classification.text;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentStringSelection;

/**
 * Dialog for the text classifier predictor node.
 */
public class TextClassifierPredictorNodeDialog extends DefaultNodeSettingsPane {

    /**
     * New pane for configuring the text classifier predictor node.
     */
    public TextClassifierPredictorNodeDialog() {
        super();

        // Lists only those columns of the table at input port TEXT_IN_PORT whose type supports
        // StringValue.
        addDialogComponent(new DialogComponentColumnNameSelection(//
                TextClassifierPredictorNodeSettings.createSettingsTextColumn(), "Text input",
                TextClassifierPredictorNodeSettings.TEXT_IN_PORT, StringValue.class));

        addDialogComponent(new DialogComponentBoolean(//
                TextClassifierPredictorNodeSettings.createSettingsClassDist(),
                "Add columns with class distribution"));

        // Components added after this call appear on the new Advanced tab.
        createNewTab("Advanced");

        // The choices are the scorer labels in enum declaration order; the chosen label itself is
        // what gets stored.
        addDialogComponent(new DialogComponentStringSelection(//
                TextClassifierPredictorNodeSettings.createSettingsScorer(), "Scoring Formula",
                TextClassifierPredictorNodeSettings.ScorerSetting.labels()));
    }
}
