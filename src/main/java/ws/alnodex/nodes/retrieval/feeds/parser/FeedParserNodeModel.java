/*
 * Parses feeds from one input column, which holds either fetched HTTP results or XML documents,
 * into one output row per feed item. configure resolves the column; if that fails, it guesses one,
 * stores it and returns a fixed five-column spec. execute hands each cell to a RomeFeedParser
 * through the FeedParser interface and copies each item's feed url, title, summary, publish date
 * and item url into cells, using missing cells for null fields. Only the column-name setting
 * persists; no internals are saved.
 */
package ws.alnodex.nodes.retrieval.feeds.parser;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.RowKey;
import org.knime.core.data.date.DateAndTimeCell;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.xml.XMLValue;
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
import org.w3c.dom.Document;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;
import ws.alnodex.nodes.retrieval.HttpResultValue;
import ws.alnodex.retrieval.HttpResult;
import ws.alnodex.retrieval.feeds.Feed;
import ws.alnodex.retrieval.feeds.FeedItem;
import ws.alnodex.retrieval.feeds.parser.FeedParser;
import ws.alnodex.retrieval.feeds.parser.RomeFeedParser;

/**
 * <p>
 * Model for the Feed Parser node.
 * </p>
 * 
 */
public class FeedParserNodeModel extends NodeModel {
    
    /**
     * Logs debug output for each parsed HTTP result and a warning for each feed without items.
     */
    private static final NodeLogger logger = NodeLogger.getLogger(FeedParserNodeModel.class);

    /**
     * Public so that the dialog's createSettingsColumnName can build its setting with this same
     * key.
     */
    public static final String CFGKEY_HTTP_RESULT_COLUMN_NAME = "httpResultColumn";

    /**
     * Built by the dialog's factory method, so the model and the dialog agree on the key and the
     * default value.
     */
    private final SettingsModelString settingColumnName = FeedParserNodeDialog.createSettingsColumnName();
    
    /**
     * A single parser instance serves every row of every execution of this node.
     */
    private FeedParser feedParser = new RomeFeedParser();

    /**
     * Constructor for the node model.
     */
    protected FeedParserNodeModel() {
        // One input table and one output table.
        super(1, 1);
    }

    @Override
    protected BufferedDataTable[] execute(final BufferedDataTable[] inData, final ExecutionContext exec)
            throws Exception {
        
        AlnodexPluginActivator.checkLicense();
        
        BufferedDataTable table = inData[0];

        DataTableSpec outputSpec = createOutputSpec();
        BufferedDataContainer buf = exec.createDataContainer(outputSpec);
        
        long rowCount = table.size();
        long currentInputRow = 0;
        long currentOutputRow = 0;
        
        // check the column
        int inputColumnIndex = table.getSpec().findColumnIndex(settingColumnName.getStringValue());

        logger.debug("inputColumnIndex: " + inputColumnIndex);
        assert inputColumnIndex > -1;

        for (DataRow row : table) {
            
            DataCell inputCell = row.getCell(inputColumnIndex);
            Feed feed;
            // HttpResultValue is tested first, so a cell that implements both value types is
            // parsed from its HTTP result.
            if (inputCell instanceof HttpResultValue) {
                HttpResult httpResult = ((HttpResultValue) inputCell).getHttpResult();
                logger.debug("parsing " + httpResult.getUrl());
                feed = feedParser.getFeed(httpResult);
            } else if (inputCell instanceof XMLValue) {
                Document document = ((XMLValue) inputCell).getDocument();
                feed = feedParser.getFeed(document);
            } else {
                // Any other cell type ends the whole execution with this exception, and no table
                // is returned.
                throw new IllegalStateException("Unexpected input type: " + inputCell.getType());
            }
            List<FeedItem> items = feed.getItems();
            // An empty feed only logs a warning and adds no rows, but its input row is still
            // counted for progress.
            if (items.size() == 0) {
                logger.warn("Feed in row " + row.getKey() + " did not contain any items.");
            }
            for (FeedItem feedItem : items) {
                // Output keys run across all input rows, so they stay unique even when several
                // feeds each yield many items.
                RowKey key = RowKey.createRowKey(currentOutputRow++);
                final DataCell[] cells = createRow(feedItem);

                final DataRow outputRow = new DefaultRow(key, cells);
                buf.addRowToTable(outputRow);
            }
            
            exec.checkCanceled();
            // The ratio uses the index before it is incremented, while the message uses the
            // incremented value: for the first of 4 rows it reports 0.0 and "Processing row 1".
            exec.setProgress((double) currentInputRow++ / rowCount, "Processing row " + currentInputRow);
        }
        buf.close();
        BufferedDataTable out = buf.getTable();
        
        return new BufferedDataTable[] { out };
    }

    /**
     * Starts with all five cells missing and overwrites only those whose item field is non-null;
     * the order must match createOutputSpec, with the item summary going into the description
     * column.
     */
    private DataCell[] createRow(FeedItem feedItem) {
        final DataCell[] cells = new DataCell[5];
        Arrays.fill(cells, DataType.getMissingCell());
        if (feedItem.getFeedUrl() != null) {
            cells[0] = new StringCell(feedItem.getFeedUrl());
        }
        if (feedItem.getTitle() != null) {
            cells[1] = new StringCell(feedItem.getTitle());
        }
        if (feedItem.getSummary() != null) {
            cells[2] = new StringCell(feedItem.getSummary());
        }
        if (feedItem.getPublished() != null) {
            // The helper converts the publish date into a cell of the DateAndTimeCell type that
            // column 3 declares.
            cells[3] = AlnodexKnimeHelper.getDateAndTimeCell(feedItem.getPublished());
        }
        if (feedItem.getUrl() != null) {
            cells[4] = new StringCell(feedItem.getUrl());
        }
        return cells;
    }

    /**
     * configure returns this spec before execution, and execute builds its container from the same
     * method, so the declared and produced column names and types cannot drift apart.
     */
    private DataTableSpec createOutputSpec() {
        DataColumnSpec[] allColSpecs = new DataColumnSpec[5];
        allColSpecs[0] = new DataColumnSpecCreator("feedUrl", StringCell.TYPE).createSpec();
        allColSpecs[1] = new DataColumnSpecCreator("title", StringCell.TYPE).createSpec();
        allColSpecs[2] = new DataColumnSpecCreator("description", StringCell.TYPE).createSpec();
        allColSpecs[3] = new DataColumnSpecCreator("published", DateAndTimeCell.TYPE).createSpec();
        allColSpecs[4] = new DataColumnSpecCreator("itemUrl", StringCell.TYPE).createSpec();
        return new DataTableSpec(allColSpecs);
    }

    @Override
    protected void reset() {
    }

    @Override
    protected DataTableSpec[] configure(final DataTableSpec[] inSpecs) throws InvalidSettingsException {
        
        DataTableSpec inSpec = inSpecs[0];
        // The stored name is checked against the two accepted value types; a null result leads to
        // guessing below.
        DataColumnSpec columnSpec = AlnodexKnimeHelper.getColumn(inSpec, settingColumnName.getStringValue(),
                HttpResultValue.class, XMLValue.class);
        
        // guess the column
        if(columnSpec == null) {
            // The guessed name is written back into the setting, so execute and later saves use
            // it, and the warning reports the choice to the user.
            columnSpec = AlnodexKnimeHelper.guessColumn(inSpec, HttpResultValue.class, XMLValue.class);
            String columnName = columnSpec.getName();
            
            setWarningMessage("Guessing input column: " + columnName);
            settingColumnName.setStringValue(columnName);
        }
        
        return new DataTableSpec[] { createOutputSpec() };
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        settingColumnName.saveSettingsTo(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        settingColumnName.loadSettingsFrom(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        settingColumnName.validateSettings(settings);
    }

    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {

    }

}
