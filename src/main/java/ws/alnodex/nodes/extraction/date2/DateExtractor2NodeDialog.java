/*
 * Assembles the date extractor's dialog from standard components, each bound to one model of its
 * own settings instance: the input column, whether to drop it, the output column name, the mapping
 * strategy, and two append options. Components appear in the order they are added. The framework
 * moves values between this dialog and the node model through the shared config keys.
 */
package ws.alnodex.nodes.extraction.date2;

import org.knime.core.data.StringValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentString;
import org.knime.core.node.defaultnodesettings.DialogComponentStringSelection;

/**
 * <code>NodeDialog</code> for the "DateExtractorNode" Node.
 * 
 * 
 * This node dialog derives from {@link DefaultNodeSettingsPane} which allows creation of a simple dialog with standard
 * components.
 * 
 * @see org.knime.core.node.NodeDialog
 */
public class DateExtractor2NodeDialog extends DefaultNodeSettingsPane {

    private final DateExtractor2NodeSettings nodeSettings = new DateExtractor2NodeSettings();

    protected DateExtractor2NodeDialog() {
        // Offers only port-0 columns whose type is compatible with StringValue, which matches what
        // the model's text reader accepts.
        DialogComponentColumnNameSelection inputColumn = new DialogComponentColumnNameSelection(
                nodeSettings.getSettingInputColumnName(), 
                "Input", 
                0, 
                StringValue.class);
        addDialogComponent(inputColumn);

        DialogComponentBoolean dropColumn = new DialogComponentBoolean(
                nodeSettings.getSettingDropInputColumn(),
                "Drop input column");
        addDialogComponent(dropColumn);

        // The true argument makes the dialog reject an empty name; 15 is the field width in
        // characters.
        DialogComponentString outputColumn = new DialogComponentString(
                nodeSettings.getSettingOutputColumnName(),
                "Output column name",
                true,
                15);
        addDialogComponent(outputColumn);

        // The choices are the labels that MappingStrategy reports, so the stored value is always
        // one of them.
        DialogComponentStringSelection mapping = new DialogComponentStringSelection(
                nodeSettings.getSettingMapping(),
                "Mapping",
                MappingStrategy.getLabels()
        );
        addDialogComponent(mapping);
        
        DialogComponentBoolean appendFormat = new DialogComponentBoolean(
                nodeSettings.getSettingAppendFormat(), 
                "Append a column with the parse pattern");
        addDialogComponent(appendFormat);

        DialogComponentBoolean appendRowId = new DialogComponentBoolean(
                nodeSettings.getSettingAppendRowId(), "Append a column with the input Row ID");
        addDialogComponent(appendRowId);
    }
}
