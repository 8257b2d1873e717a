/*
 * Presents the node's options in a standard settings pane: two column pickers limited to string
 * columns, a binarize checkbox and the feature options. It uses its own settings instance, whose
 * models carry the same keys that the node model reads.
 */
package ws.alnodex.nodes.helper.nlp.dist.tfidf;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;

public class TfIdfSimilartiyNodeDialog extends DefaultNodeSettingsPane {

    private final TfIdfSimilarityNodeSettings settings = new TfIdfSimilarityNodeSettings();

    @SuppressWarnings("unchecked")
    TfIdfSimilartiyNodeDialog() {
        // Index 1 makes the pickers list columns of the text table input, not of the frequencies
        // table.
        addDialogComponent(new DialogComponentColumnNameSelection(settings.string1Column, "String 1", 1, StringValue.class));
        addDialogComponent(new DialogComponentColumnNameSelection(settings.string2Column, "String 2", 1, StringValue.class));
        addDialogComponent(new DialogComponentBoolean(settings.binarizeTermCount, "Binarize term counts"));
        // The feature configuration adds its own components to this pane.
        settings.featureConfig.createFeatureSettingConfig(this);
    }

}
