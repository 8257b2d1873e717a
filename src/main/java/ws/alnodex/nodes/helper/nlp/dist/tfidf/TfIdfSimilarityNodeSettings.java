/*
 * Holds the node's options: the two compared string columns, whether term counts are binarized,
 * and the nested feature configuration. It saves, validates and loads them under fixed keys. Each
 * of the three operations visits the same four parts in the same order, so a setting added to one
 * operation must be added to the other two.
 */
package ws.alnodex.nodes.helper.nlp.dist.tfidf;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.nodes.NodeSettings;
import ws.alnodex.nodes.classification.text.FeatureSettingsConfiguration;

class TfIdfSimilarityNodeSettings implements NodeSettings {

    private static final String CFGKEY_STRING_1_COLUMN = "string1Column";
    private static final String CFGKEY_STRING_2_COLUMN = "string2Column";
    private static final String CFGKEY_BINARIZE_TERM_COUNTS = "binarizeTermCount";

    /**
     * Both columns start unset (null) until the dialog or loaded settings supply names.
     */
    final SettingsModelString string1Column = new SettingsModelString(CFGKEY_STRING_1_COLUMN, null);
    final SettingsModelString string2Column = new SettingsModelString(CFGKEY_STRING_2_COLUMN, null);
    /**
     * Defaults to false; the model passes this value unchanged to TfIdfSimilarity.
     */
    final SettingsModelBoolean binarizeTermCount = new SettingsModelBoolean(CFGKEY_BINARIZE_TERM_COUNTS, false);

    /**
     * Feature options are stored through the configuration's own methods, alongside the three keys
     * above.
     */
    final FeatureSettingsConfiguration featureConfig = new FeatureSettingsConfiguration();

    @Override
    public void saveSettingsTo(NodeSettingsWO settings) {
        string1Column.saveSettingsTo(settings);
        string2Column.saveSettingsTo(settings);
        binarizeTermCount.saveSettingsTo(settings);
        featureConfig.saveSettingsTo(settings);
    }

    @Override
    public void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        string1Column.loadSettingsFrom(settings);
        string2Column.loadSettingsFrom(settings);
        binarizeTermCount.loadSettingsFrom(settings);
        featureConfig.loadValidatedSettingsFrom(settings);
    }

    @Override
    public void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        string1Column.validateSettings(settings);
        string2Column.validateSettings(settings);
        binarizeTermCount.validateSettings(settings);
        featureConfig.validateSettings(settings);
    }

}
