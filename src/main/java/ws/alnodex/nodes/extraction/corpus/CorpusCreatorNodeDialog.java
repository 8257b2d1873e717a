/*
 * Builds the configuration dialog with one column chooser on input port 0 that offers only
 * collection-typed columns, writing the choice into the setting the model reads under the same
 * key.
 */
package ws.alnodex.nodes.extraction.corpus;

import org.knime.core.data.collection.CollectionDataValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;

public class CorpusCreatorNodeDialog extends DefaultNodeSettingsPane {

    private final CorpusCreatorNodeSettings settings = new CorpusCreatorNodeSettings();

    CorpusCreatorNodeDialog() {
        addDialogComponent(new DialogComponentColumnNameSelection(
                settings.collectionColumn,
                "Term input",
                0, CollectionDataValue.class));
    }
}
