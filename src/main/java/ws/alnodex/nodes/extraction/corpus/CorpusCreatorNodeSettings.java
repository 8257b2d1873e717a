/*
 * Holds the one string setting that names the collection column under a single config key, and
 * passes save, load and validation for it to the framework's settings model.
 */
package ws.alnodex.nodes.extraction.corpus;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.nodes.NodeSettings;

public class CorpusCreatorNodeSettings implements NodeSettings {

    private static final String CFGKEY_COLLECTION_COLUMN = "collectionColumn";

    /**
     * Package-visible so the dialog and the model can each bind their own instance. The null
     * default means no column is chosen until the dialog saves one.
     */
    final SettingsModelString collectionColumn = new SettingsModelString(CFGKEY_COLLECTION_COLUMN, null);

    @Override
    public void saveSettingsTo(NodeSettingsWO settings) {
        collectionColumn.saveSettingsTo(settings);
    }

    @Override
    public void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        collectionColumn.loadSettingsFrom(settings);
    }

    @Override
    public void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        collectionColumn.validateSettings(settings);
    }

}
