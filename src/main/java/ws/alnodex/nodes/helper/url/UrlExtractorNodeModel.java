/*
 * Scans a chosen string column with UrlHelper.extractUrls and writes one output row per URL found.
 * Each output row is a copy of its input row plus an "Extracted URL" column. A row whose text cell
 * is missing, or whose text holds no URL, is kept once with a missing cell in that column, so
 * every input row yields at least one output row. Configure resolves or guesses the column and
 * returns the same spec that getOutputSpec builds for execute. Output row keys are numbered fresh
 * from 0 instead of reusing the input keys.
 */
package ws.alnodex.nodes.helper.url;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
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
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.helper.UrlHelper;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * <p>
 * URL extractor node; adds one output row per URL found in the text column.
 * </p>
 */
public class UrlExtractorNodeModel extends NodeModel {

    private static final NodeLogger logger = NodeLogger.getLogger(UrlExtractorNodeModel.class);

    static final String CFGKEY_TEXT_COLUMN = "textColumn";

    /**
     * Created by the dialog's factory, so the key "textColumn" and the null default match the
     * dialog.
     */
    private final SettingsModelString settingTextColumn = UrlExtractorNodeDialog.createSettingsTextColumnName();

    protected UrlExtractorNodeModel() {
        // One input port and one output port.
        super(1, 1);
    }

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        BufferedDataTable inputTable = inData[0];
        DataTableSpec inputSpec = inputTable.getDataTableSpec();
        DataTableSpec outputSpec = getOutputSpec(inputSpec);
        BufferedDataContainer outputContainer = exec.createDataContainer(outputSpec);
        // Counts rows added to the output, and the count becomes each new row key. This keeps keys
        // unique when one input row expands into several rows. Example: input rows with 2 URLs,
        // none, and 1 URL get keys built from 0 and 1, then 2, then 3.
        long outputRowIndex = 0;
        // A 1-based count of input rows read, used for progress and log messages.
        long inputRowIndex = 0;
        long rowCount = inputTable.size();
        // Configure has already resolved or guessed this name. The assert is checked only when
        // Java assertions are enabled.
        int textColumnIndex = inputSpec.findColumnIndex(settingTextColumn.getStringValue());
        assert textColumnIndex != -1;
        for (DataRow dataRow : inputTable) {
            inputRowIndex++;
            // Throws CanceledExecutionException if the run was cancelled, so cancelling takes
            // effect between rows.
            exec.checkCanceled();
            // Progress is the fraction of input rows reached, e.g. row 25 of 100 gives 0.25. The loop
            // body runs only when rows exist, so rowCount is not zero here.
            exec.setProgress(inputRowIndex / (double)rowCount, "Adding row " + inputRowIndex);
            DataCell textCell = dataRow.getCell(textColumnIndex);
            if (textCell.isMissing()) {
                // A missing text cell still produces one output row, with a missing URL cell, so
                // the input row is not dropped.
                outputContainer.addRowToTable(new AppendedColumnRow(RowKey.createRowKey(outputRowIndex++), dataRow,
                        DataType.getMissingCell()));
                logger.debug("no text in " + inputRowIndex);
                continue;
            }
            String text = ((StringValue)textCell).getStringValue();
            List<String> urls = UrlHelper.extractUrls(text);
            // Text with no URLs is kept the same way: one row with a missing URL cell.
            if (urls.isEmpty()) {
                outputContainer.addRowToTable(new AppendedColumnRow(RowKey.createRowKey(outputRowIndex++), dataRow,
                        DataType.getMissingCell()));
                logger.debug("no URLs found in " + inputRowIndex);
                continue;
            }
            logger.debug(urls.size() + " URLs found in " + inputRowIndex);
            // Each list entry becomes its own row, in list order, and each row consumes the next
            // output key.
            for (String url : urls) {
                StringCell urlCell = new StringCell(url);
                DataRow row = new AppendedColumnRow(RowKey.createRowKey(outputRowIndex++), dataRow, urlCell);
                outputContainer.addRowToTable(row);
            }
        }
        // The container is closed before getTable is called.
        outputContainer.close();
        BufferedDataTable out = outputContainer.getTable();
        return new BufferedDataTable[] {out};
    }

    private DataTableSpec getOutputSpec(DataTableSpec inputSpec) {
        // Copies every input column spec in order and adds "Extracted URL" as the last column.
        // With 3 input columns, the array holds 4 specs and the new one sits at index 3.
        DataColumnSpec[] resultSpec = new DataColumnSpec[inputSpec.getNumColumns() + 1];
        int index = 0;
        for (DataColumnSpec columnSpec : inputSpec) {
            resultSpec[index++] = columnSpec;
        }
        resultSpec[index] = new DataColumnSpecCreator("Extracted URL", StringCell.TYPE).createSpec();
        return new DataTableSpec(resultSpec);
    }

    @Override
    protected void reset() {
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        DataTableSpec inSpec = inSpecs[0];
        DataColumnSpec columnSpec = AlnodexKnimeHelper.getColumn(inSpec, settingTextColumn.getStringValue(),
                StringValue.class);
        // When the lookup by the stored name returns null, a string column is guessed, its name is
        // written to the setting, and a warning reports the choice. Execute then reads that name.
        if (columnSpec == null) {
            columnSpec = AlnodexKnimeHelper.guessColumn(inSpec, StringValue.class);
            String columnName = columnSpec.getName();
            setWarningMessage("Guessing input column: " + columnName);
            settingTextColumn.setStringValue(columnName);
        }
        // The declared spec comes from the same method execute uses, so the configured and actual
        // outputs agree.
        DataTableSpec outputSpec = getOutputSpec(inSpec);
        return new DataTableSpec[] {outputSpec};
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        settingTextColumn.saveSettingsTo(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        settingTextColumn.loadSettingsFrom(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // Only the single text column setting exists, so validating it covers all settings.
        settingTextColumn.validateSettings(settings);
    }

    @Override
    protected void loadInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

}
