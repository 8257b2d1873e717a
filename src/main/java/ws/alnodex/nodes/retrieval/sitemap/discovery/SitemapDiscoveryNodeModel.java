package ws.alnodex.nodes.retrieval.sitemap.discovery;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataTableSpecCreator;
import org.knime.core.data.DataType;
import org.knime.core.data.RowKey;
import org.knime.core.data.StringValue;
import org.knime.core.data.append.AppendedColumnRow;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataContainer;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.StringUtils;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;
import ws.alnodex.retrieval.analysis.SitemapRetriever;

/**
 * <p>
 * This is the implementation of the model of the sitemap discovery node. The node allows to identify URLs of Sitemaps
 * for a given list of web pages.
 * </p>
 * 
 */
final class SitemapDiscoveryNodeModel extends NodeModel {

    /** The settings of this nodes. */
    private final SitemapDiscoveryNodeSettings nodeSettings = new SitemapDiscoveryNodeSettings();

    /**
     * <p>
     * Creates new instance of this model.
     * </p>
     */
    SitemapDiscoveryNodeModel() {
        // One input table of URLs, one output table that is the input plus an appended sitemap
        // column.
        super(1, 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected BufferedDataTable[] execute(final BufferedDataTable[] inData, final ExecutionContext exec) throws Exception {
        // The license is checked before any rows are read or written.
        AlnodexPluginActivator.checkLicense();
        String inputColumnName = nodeSettings.inputColumn.getStringValue();

        // The input table containing the input URLs to process.
        BufferedDataTable inputTable = inData[0];

        // The columns of the input table, used to find the input column.
        DataTableSpec inputSpec = inputTable.getSpec();
        // Relies on configure() having set or guessed the column name; findColumnIndex returns -1
        // when the name is absent from the spec.
        int inputColumnIdx = inputSpec.findColumnIndex(inputColumnName);

        // Everything needed to create the output.
        DataTableSpec outSpec = createOutSpec(inputSpec);
        BufferedDataContainer container = exec.createDataContainer(outSpec);
        // Incremented before use, so it runs from 1 to the row count and progress reaches 1.0
        // after the last row.
        int inRowIdx = 0;

        // Iterate over the input data.
        for (DataRow inRow : inputTable) {
            inRowIdx++;
            DataCell inputCell = inRow.getCell(inputColumnIdx);
            // Rows without a URL are kept once, under their own key, with a missing sitemap cell,
            // so no input row is dropped.
            if (inputCell.isMissing()) {
                container.addRowToTable(new AppendedColumnRow(inRow.getKey(), inRow, DataType.getMissingCell()));
                continue;
            }

            // Retrieve the URLs.
            StringValue urlInput = (StringValue)inputCell;
            // A new retriever is created for every row.
            List<String> sitemaps = new SitemapRetriever().findSitemaps(urlInput.getStringValue());
            if (sitemaps.isEmpty()) {
                // No sitemap found: the row is kept once, unchanged in key, with a missing cell.
                container.addRowToTable(new AppendedColumnRow(inRow.getKey(), inRow, DataType.getMissingCell()));
                continue;
            }

            // Write out the retrieved URLs.
            int urlIdx = 0;
            for (String url : sitemaps) {
                StringCell sitemapCell = new StringCell(url);
                // One output row per sitemap, and the index suffix keeps keys unique, e.g. input
                // row "Row3" with two sitemaps gives "Row3_0" and "Row3_1".
                RowKey rowKey = new RowKey(String.valueOf(inRow.getKey()) + '_' + urlIdx);
                AppendedColumnRow outRow = new AppendedColumnRow(rowKey, inRow, sitemapCell);
                container.addRowToTable(outRow);
                // Cancellation is checked after each written sitemap row.
                exec.checkCanceled();
                urlIdx++;
            }
            // Inform the user about the completion of this url.
            exec.setProgress((double)inRowIdx / inputTable.size(), "Processed " + urlInput.getStringValue());
        }
        // Construct the output.
        container.close();
        // The container must be closed before its table can be taken.
        BufferedDataTable outputTable = container.getTable();
        return new BufferedDataTable[] {outputTable};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected DataTableSpec[] configure(final DataTableSpec[] inSpecs) throws InvalidSettingsException {

        DataTableSpec inSpec = inSpecs[0];
        // An empty or unset column name triggers a guess, and the guessed name is written back so
        // execute() later uses the same column.
        if (StringUtils.notNullOrEmpty(nodeSettings.inputColumn.getStringValue())) {
            // The input column was set by the user.
            AlnodexKnimeHelper.checkHasColumn(inSpec, nodeSettings.inputColumn.getStringValue(),
                    StringValue.class);
        } else {
            // The user didn't select any column, we choose the first one of the correct type.
            DataColumnSpec inColSpec = AlnodexKnimeHelper.guessColumn(inSpec, StringValue.class);
            setWarningMessage("Guessing input column: " + inColSpec.getName());
            nodeSettings.inputColumn.setStringValue(inColSpec.getName());
        }
        // The output spec is built only after the column name is settled, because the new column's
        // name is derived from it.
        return new DataTableSpec[] {createOutSpec(inSpec)};
    }

    /**
     * <p>
     * Compute the {@link DataTableSpec} of the output table.
     * </p>
     * 
     * @param inSpec The spec of the input table.
     * @return The spec of the output table.
     */
    private DataTableSpec createOutSpec(DataTableSpec inSpec) {
        String inputColumnName = nodeSettings.inputColumn.getStringValue();
        // For an input column "url" the appended column is named "url: sitemap".
        return new DataTableSpecCreator(inSpec).addColumns(
                new DataColumnSpecCreator(inputColumnName + ": sitemap", StringCell.TYPE).createSpec()).createSpec();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettings(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.validateSettings(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettings(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }
}
