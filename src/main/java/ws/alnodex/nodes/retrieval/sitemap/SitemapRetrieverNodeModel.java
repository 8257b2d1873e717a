/*
 * Expands each input row into one output row per URL listed in the sitemap found at that row's
 * URL, keeping the input columns and appending location, last-modified time and priority.
 * configure checks or guesses the input column and announces the output spec. execute then reads
 * the same settings object and builds rows against the spec from createOutSpec, so both depend on
 * the three appended columns and their order. A row with a missing URL cell yields one row with
 * three missing cells; a sitemap with no entries yields no row for that input.
 */
package ws.alnodex.nodes.retrieval.sitemap;

import java.io.File;
import java.io.IOException;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.Optional;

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
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.localdatetime.LocalDateTimeCellFactory;
import org.knime.core.node.BufferedDataContainer;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

import ws.alnodex.nodes.KnimeProgressAdapter;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.StringUtils;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;
import ws.alnodex.retrieval.analysis.Sitemap;
import ws.alnodex.retrieval.analysis.SitemapRetriever;

final class SitemapRetrieverNodeModel extends NodeModel {
    private final SitemapRetrieverNodeSettings nodeSettings = new SitemapRetrieverNodeSettings();

    SitemapRetrieverNodeModel() {
        super(1, 1);
    }

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        
        String inputColumnName = nodeSettings.inputColumn.getStringValue();

        BufferedDataTable inputTable = inData[0];
        DataTableSpec inputSpec = inputTable.getSpec();
        
        // Relies on configure having stored a column name, either chosen in the dialog or guessed.
        int inputColumnIdx = inputSpec.findColumnIndex(inputColumnName);
        final DataTableSpec outSpec = createOutSpec(inputSpec);
        BufferedDataContainer container = exec.createDataContainer(outSpec);
        for (DataRow inRow : inputTable) {
            // Each input row gets an equal share of the progress bar; with 4 rows, each sub
            // context covers 0.25, and the sitemap retriever reports into that share.
            ExecutionContext subExecContext = exec.createSubExecutionContext(1d / inputTable.size());
            DataCell inputCell = inRow.getCell(inputColumnIdx);
            // The input row is kept under its own key with three missing cells, matching the three
            // appended columns of the spec.
            if (inputCell.isMissing()) {
                DataCell[] outCells = new DataCell[3];
                Arrays.fill(outCells, DataType.getMissingCell());
                AppendedColumnRow outRow = new AppendedColumnRow(inRow.getKey(), inRow, outCells);
                container.addRowToTable(outRow);
                // No retrieval happens for this row, so its progress share is marked complete at
                // once.
                subExecContext.setProgress(1d);
                continue;
            }
            
            final StringValue urlInput = (StringValue) inputCell;
            
            subExecContext.setMessage("Processing " + urlInput);
            // Rewrites the status message on each increment, using the adapter's running step
            // count, to show how many sitemap files have been read for this URL.
            KnimeProgressAdapter progressAdapter = new KnimeProgressAdapter(subExecContext) {
                @Override
                public void increment(long steps) {
                    super.increment(steps);
                    subExecContext.setMessage("Processed " + currentSteps + " sitemap file(s) from " + urlInput);
                }
            };
            Sitemap sitemap = new SitemapRetriever().getSitemap(urlInput.getStringValue(), SitemapRetriever.ALL, true, progressAdapter);
            
            int urlIdx = 0;
            for (Sitemap.Entry url : sitemap.getUrlSet()) {
                StringCell locationCell = new StringCell(url.getLocation());
                // An absent priority becomes a missing cell rather than zero.
                DataCell priorityCell = Optional.ofNullable(url.getPriority())
                        .<DataCell>map(DoubleCell::new)
                        .orElseGet(DataType::getMissingCell);
                // Converts the date to a local date-time in the JVM's default time zone, so the
                // same sitemap can give different values on machines set to different zones.
                DataCell lastmodCell = Optional.ofNullable(url.getLastModified())
                        .<DataCell>map((Date lastmod) -> LocalDateTimeCellFactory.create(lastmod.toInstant()
                                .atZone(ZoneId.systemDefault())
                                .toLocalDateTime()))
                        .orElseGet(DataType::getMissingCell);
                
                // Order matches createOutSpec: location, last-modified, priority.
                DataCell[] appendedCols = {locationCell, lastmodCell, priorityCell};
                // Each entry gets the input key plus a running index; an input key Row3 yields
                // Row3_0, Row3_1 and so on.
                RowKey rowKey = new RowKey(inRow.getKey() + "_" + urlIdx);
                
                AppendedColumnRow outRow = new AppendedColumnRow(rowKey, inRow, appendedCols);
                container.addRowToTable(outRow);
                
                // Cancellation is checked after each emitted entry, so a sitemap with no entries
                // is never checked here.
                exec.checkCanceled();
                urlIdx++;
            }
        }
        // The container has to be closed before its table can be read.
        container.close();
        
        final BufferedDataTable outputTable = container.getTable();
        return new BufferedDataTable[] {outputTable};
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        DataTableSpec inSpec = inSpecs[0];
        
        // An explicitly set column must exist and hold strings; otherwise one is guessed, stored
        // in the settings so that execute and later saves use it, and reported as a warning.
        if (StringUtils.notNullOrEmpty(nodeSettings.inputColumn.getStringValue())) {
            AlnodexKnimeHelper.checkHasColumn(inSpec, nodeSettings.inputColumn.getStringValue(), StringValue.class);
        } else {
            DataColumnSpec inColSpec = AlnodexKnimeHelper.guessColumn(inSpec, StringValue.class);
            setWarningMessage("Guessing input column: " + inColSpec.getName());
            nodeSettings.inputColumn.setStringValue(inColSpec.getName());
        }
        
        return new DataTableSpec[]{createOutSpec(inSpec)};
    }

    /**
     * Appended column names derive from the input column; for a column named url they are "url:
     * loc", "url: lastmod" and "url: priority".
     */
    private DataTableSpec createOutSpec(DataTableSpec inSpec) {
        final String inputColumnName = nodeSettings.inputColumn.getStringValue();
        return new DataTableSpecCreator(inSpec)
                .addColumns(new DataColumnSpecCreator(inputColumnName + ": loc", StringCell.TYPE).createSpec())
                .addColumns(new DataColumnSpecCreator(inputColumnName + ": lastmod", LocalDateTimeCellFactory.TYPE).createSpec())
                .addColumns(new DataColumnSpecCreator(inputColumnName + ": priority", DoubleCell.TYPE).createSpec())
                .createSpec();
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettings(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.validateSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettings(settings);
    }

    /**
     * The model keeps no data beyond its settings and output table, so there is nothing to load,
     * save or clear.
     */
    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void reset() {
        // nothing to do
    }
}
