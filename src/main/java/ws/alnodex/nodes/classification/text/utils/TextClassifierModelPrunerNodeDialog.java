/*
 * Builds the pruner node's dialog with two number spinners and supplies the settings-model
 * factories that the node model also calls, so both sides share the same config keys, defaults and
 * bounds.
 */
package ws.alnodex.nodes.classification.text.utils;

import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentNumber;
import org.knime.core.node.defaultnodesettings.SettingsModelDouble;
import org.knime.core.node.defaultnodesettings.SettingsModelDoubleBounded;
import org.knime.core.node.defaultnodesettings.SettingsModelIntegerBounded;

public class TextClassifierModelPrunerNodeDialog extends DefaultNodeSettingsPane {

    protected TextClassifierModelPrunerNodeDialog() {
        addDialogComponent(new DialogComponentNumber(createSettingsModelMinTermCount(), "Minimum term count", 1, 5));
        addDialogComponent(new DialogComponentNumber(createSettingsModelMinInformationGain(), "Minimum information gain", 0.001, 5));
    }
    
    /**
     * The lower bound of 1 works as the "no term-count filter" value, because the node model only
     * adds that filter when the count is above 1.
     */
    static SettingsModelIntegerBounded createSettingsModelMinTermCount() {
        return new SettingsModelIntegerBounded(TextClassifierModelPrunerNodeModel.CFGKEY_MIN_TERM_COUNT, TextClassifierModelPrunerNodeModel.DEFAULT_MIN_TERM_COUNT, 1, Integer.MAX_VALUE);
    }
    
    /**
     * Gain is bounded to the range 0 to 1.0, and 0 leaves the gain filter off in the node model.
     */
    static SettingsModelDouble createSettingsModelMinInformationGain() {
        return new SettingsModelDoubleBounded(TextClassifierModelPrunerNodeModel.CFGKEY_MIN_INFORMATION_GAIN, TextClassifierModelPrunerNodeModel.DEFAULT_MIN_INFORMATION_GAIN, 0, 1.0);
    }
    
}
