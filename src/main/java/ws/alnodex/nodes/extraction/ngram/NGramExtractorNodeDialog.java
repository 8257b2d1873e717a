/*
 * Builds the n-gram extractor dialog from its settings models. The column chooser lists only the
 * string-compatible columns of input port 0, and it is followed by the drop toggle and the output
 * name field.
 */
package ws.alnodex.nodes.extraction.ngram;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentString;

public class NGramExtractorNodeDialog extends DefaultNodeSettingsPane {

    private final NGramExtractorNodeSettings settings = new NGramExtractorNodeSettings();

    protected NGramExtractorNodeDialog() {
        addDialogComponent(new DialogComponentColumnNameSelection(settings.textColumn, "Text input", 0, StringValue.class));
        addDialogComponent(new DialogComponentBoolean(settings.dropTextColumn, "Drop input column"));
        addDialogComponent(new DialogComponentString(settings.outputColumn, "Set output column name"));
        // The feature setting configuration adds its own controls to this pane, after the three
        // components above.
        settings.featureSettingsConfig.createFeatureSettingConfig(this);
    }
}
