/*
 * Appends to each input row a list column of the tokens that a preprocessor, built from the
 * configured feature setting, produces from a chosen string column, and can drop that column. The
 * node is a streamable function node, so createColumnRearranger defines the output for both
 * configure and execute. Execute first checks the license and then delegates to the superclass.
 * Settings live in one container whose keys match the dialog's models, and they are saved,
 * validated and loaded through it.
 */
package ws.alnodex.nodes.extraction.ngram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.StringValue;
import org.knime.core.data.collection.CollectionCellFactory;
import org.knime.core.data.collection.ListCell;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.container.SingleCellFactory;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;

import ws.alnodex.classification.text.FeatureSetting;
import ws.alnodex.classification.text.Preprocessor;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.StringUtils;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * <p>
 * Extracts n-grams from a string. The feature setting configuration is applied.
 * </p>
 *
 */
public class NGramExtractorNodeModel extends SimpleStreamableFunctionNodeModel {

    /** The node settings container. */
    private final NGramExtractorNodeSettings nodeSettings = new NGramExtractorNodeSettings();

    @Override
    protected BufferedDataTable[] execute(final BufferedDataTable[] inData, final ExecutionContext exec)
            throws Exception {
        // The license is checked only here, before any row is processed. Configuring the node does
        // not reach this check.
        AlnodexPluginActivator.checkLicense();
        return super.execute(inData, exec);
    }

    @Override
    protected ColumnRearranger createColumnRearranger(final DataTableSpec spec) throws InvalidSettingsException {

        // The column is checked before its index is looked up, because findColumnIndex returns -1
        // for an absent name and row access would then fail.
        AlnodexKnimeHelper.checkHasColumn(spec, nodeSettings.textColumn.getStringValue(), StringValue.class);
        final int inputIdx = spec.findColumnIndex(nodeSettings.textColumn.getStringValue());

        final FeatureSetting featureSetting = nodeSettings.featureSettingsConfig.getFeatureSetting();

        // A single preprocessor is built per rearranger and is shared by every row the cell
        // factory handles.
        final Preprocessor preprocessor = new Preprocessor(featureSetting);

        // Removes everything up to the last opening bracket and a trailing closing bracket from
        // the setting's string form. For example, a string such as Setting[n=2, lower] becomes
        // n=2, lower.
        final String featureSettingDescription = featureSetting.toString().replaceAll(".*\\[", "").replaceAll("\\]$", "");

        final String appendedColumnName;
        // A null or empty output name falls back to the input column name plus the description in
        // parentheses. For example, column text becomes text (n=2, lower).
        if (StringUtils.notNullOrEmpty(nodeSettings.outputColumn.getStringValue())) {
            appendedColumnName = nodeSettings.outputColumn.getStringValue();
        } else {
            appendedColumnName = nodeSettings.textColumn.getStringValue() + " (" + featureSettingDescription + ")";
        }

        final DataColumnSpec appendedColumnSpec = new DataColumnSpecCreator(appendedColumnName,
                ListCell.getCollectionType(StringCell.TYPE)).createSpec();

        // The true flag requests concurrent processing, so getCell and the shared preprocessor may
        // be called from several threads at once.
        final SingleCellFactory cellFactory = new SingleCellFactory(true, appendedColumnSpec) {
            @Override
            public DataCell getCell(final DataRow row) {
                final DataCell inputCell = row.getCell(inputIdx);
                // A missing input cell gives a missing output cell rather than an empty list.
                if (inputCell.isMissing()) {
                    return DataType.getMissingCell();
                }
                final String text = ((StringValue)inputCell).getStringValue();

                final Iterator<String> tokens = preprocessor.apply(text);
                final List<DataCell> tokenList = new ArrayList<>();
                // Tokens are wrapped in string cells in iteration order. A text that yields no
                // tokens gives an empty list cell.
                tokens.forEachRemaining(s -> tokenList.add(new StringCell(s)));
                return CollectionCellFactory.createListCell(tokenList);
            }
        };

        final ColumnRearranger rearranger = new ColumnRearranger(spec);
        rearranger.append(cellFactory);

        // The column is removed by name only after the new column has been appended, and only when
        // the drop option is set.
        if (nodeSettings.dropTextColumn.getBooleanValue()) {
            rearranger.remove(nodeSettings.textColumn.getStringValue());
        }
        return rearranger;
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // Validation reads the incoming settings. The live values change only when
        // loadValidatedSettingsFrom runs afterwards.
        nodeSettings.validateSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadValidatedSettingsFrom(settings);
    }
}
