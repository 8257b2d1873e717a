/*
 * Turns XML documents in one input column into a table of discovered feeds, with one output row
 * per feed found. configure checks the chosen column; if that fails, it guesses an XML column,
 * stores its name and returns a fixed three-column spec. execute then reads that column from each
 * row, passes each document to FeedDiscovery and writes the feed link, the type name and the title
 * as strings. The column-name setting is the only state; it is saved and loaded through the node
 * settings, and no internals are kept.
 */
package ws.alnodex.nodes.retrieval.feeds.discovery;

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
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.xml.XMLValue;
import org.knime.core.node.BufferedDataContainer;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;
import org.w3c.dom.Document;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;
import ws.alnodex.retrieval.feeds.discovery.DiscoveredFeed;
import ws.alnodex.retrieval.feeds.discovery.FeedDiscovery;

/**
 * <p>
 * Model for the Feed Discovery node.
 * </p>
 * 
 */
public class FeedDiscoveryNodeModel extends NodeModel {

    /**
     * The dialog builds its settings model with this same key, so both read and write one stored
     * column name.
     */
    static final String CFGKEY_DOCUMENT_COLUMN_NAME = "documentColumn";

    /**
     * The name of the input XML column; it is null until the dialog, loaded settings or the guess
     * in configure sets it.
     */
    private final SettingsModelString settingColumnName = new SettingsModelString(
            CFGKEY_DOCUMENT_COLUMN_NAME, null);

    protected FeedDiscoveryNodeModel() {
        // One input table and one output table.
        super(1, 1);
    }

    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {

        AlnodexPluginActivator.checkLicense();

        DataTableSpec outputSpec = createOutputSpec();
        BufferedDataContainer container = exec.createDataContainer(outputSpec);

        long inRowCount = inData[0].size();
        long inRowIndex = 0L;
        long outRowIndex = 0L;

        // The column is resolved once by name, relying on configure having stored a name present
        // in the table; findColumnIndex gives -1 for an unknown name.
        int documentColumnIndex = inData[0].getSpec().findColumnIndex(settingColumnName.getStringValue());
        for (DataRow inRow : inData[0]) {
            DataCell inCell = inRow.getCell(documentColumnIndex);
            // A row with a missing document adds no output and also skips the cancel check and
            // progress update below, so inRowIndex counts only rows that have a document.
            if (inCell.isMissing()) {
                continue;
            }
            Document document = ((XMLValue) inCell).getDocument();
            List<DiscoveredFeed> discoveredFeeds = FeedDiscovery.discoverFeeds(document);
            for (DiscoveredFeed discoveredFeed : discoveredFeeds) {
                // Keys are numbered across all input rows: if two documents yield 2 and 1 feeds,
                // the keys come from indexes 0, 1 and 2.
                RowKey key = RowKey.createRowKey(outRowIndex++);
                DataCell[] cells = new DataCell[3];
                cells[0] = stringOrMissingCell(discoveredFeed.getFeedLink());
                // The feed type is written as the name of its enum constant.
                cells[1] = stringOrMissingCell(discoveredFeed.getFeedType().name());
                cells[2] = stringOrMissingCell(discoveredFeed.getFeedTitle());
                DataRow outRow = new DefaultRow(key, cells);
                container.addRowToTable(outRow);
            }

            exec.checkCanceled();
            // Progress uses the index before it is incremented: with 4 documents it reports 0/4 =
            // 0.0 after the first and 3/4 = 0.75 after the last.
            exec.setProgress((double) inRowIndex++ / inRowCount, "Discovery for " + document.getDocumentURI());

        }

        container.close();
        BufferedDataTable out = container.getTable();

        return new BufferedDataTable[] {out};
    }

    /**
     * Maps null to the missing cell and any other value to a StringCell, so feeds without a link
     * or title still produce a row.
     */
    private static DataCell stringOrMissingCell(String string) {
        if (string == null) {
            return DataType.getMissingCell();
        }
        return new StringCell(string);
    }

    /**
     * The three string columns follow the order in which execute fills its cells (url, type,
     * title); configure and execute both build their spec here, so the promised and the produced
     * specs match.
     */
    private DataTableSpec createOutputSpec() {
        DataColumnSpec[] allColSpecs = new DataColumnSpec[3];
        allColSpecs[0] = new DataColumnSpecCreator("feed url", StringCell.TYPE).createSpec();
        allColSpecs[1] = new DataColumnSpecCreator("feed type", StringCell.TYPE).createSpec();
        allColSpecs[2] = new DataColumnSpecCreator("feed title", StringCell.TYPE).createSpec();
        return new DataTableSpec(allColSpecs);
    }

    /**
     * Nothing to clear, because no state outlives an execution except the column setting.
     */
    protected void reset() {
    }

    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        DataTableSpec inSpec = inSpecs[0];
        // A null result here sends configure to guess a column below.
        DataColumnSpec columnSpec = AlnodexKnimeHelper.getColumn(inSpec, settingColumnName.getStringValue(),
                XMLValue.class);

        if (columnSpec == null) {
            // The guessed name is written back into the setting, so execute and later saves use
            // it, and the warning tells the user which column was picked.
            columnSpec = AlnodexKnimeHelper.guessColumn(inSpec, XMLValue.class);
            String columnName = columnSpec.getName();

            setWarningMessage("Guessing input column: " + columnName);
            settingColumnName.setStringValue(columnName);
        }

        return new DataTableSpec[] {createOutputSpec()};
    }

    protected void saveSettingsTo(NodeSettingsWO settings) {
        settingColumnName.saveSettingsTo(settings);
    }

    /**
     * The framework calls validateSettings before this method, so loading the column name here
     * follows a successful check.
     */
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        settingColumnName.loadSettingsFrom(settings);
    }

    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        settingColumnName.validateSettings(settings);
    }

    /**
     * There are no internals to load or save, since the output table is the node's only result.
     */
    protected void loadInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    protected void saveInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

}
