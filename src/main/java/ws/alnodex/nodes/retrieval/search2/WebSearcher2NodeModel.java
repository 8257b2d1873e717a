/*
 * Runs a configured web search once per query and writes one output row per search result, each
 * row holding the query's input row plus columns built from the result. execute looks up the
 * searcher's metadata in WebSearcherFactory by the saved id, fills a configuration map from the
 * saved key values and creates the searcher. The queries come from the connected table or, with no
 * input port, from a one-row table built out of the query setting. configure and execute both
 * build the output spec through createOutputSpec, so the cells that execute adds for each result
 * must follow that method's column order exactly.
 */
package ws.alnodex.nodes.retrieval.search2;

import java.io.File;
import java.io.IOException;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTable;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataTableSpecCreator;
import org.knime.core.data.DataType;
import org.knime.core.data.RowKey;
import org.knime.core.data.StringValue;
import org.knime.core.data.append.AppendedColumnRow;
import org.knime.core.data.collection.CollectionCellFactory;
import org.knime.core.data.collection.SetCell;
import org.knime.core.data.container.DataContainer;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.localdatetime.LocalDateTimeCellFactory;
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
import org.knime.core.node.port.PortType;

import ws.alnodex.helper.constants.Language;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.StringUtils;
import ws.alnodex.nodes.extraction.location.GeoCoordinateCell;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;
import ws.alnodex.retrieval.configuration.ConfigurationOption;
import ws.alnodex.retrieval.resources.WebAudio;
import ws.alnodex.retrieval.resources.WebContent;
import ws.alnodex.retrieval.resources.WebImage;
import ws.alnodex.retrieval.resources.WebVideo;
import ws.alnodex.retrieval.search.MultifacetQuery;
import ws.alnodex.retrieval.search.SearchResults;
import ws.alnodex.retrieval.search.Searcher;
import ws.alnodex.retrieval.search.Searcher.SearcherMetaInfo;

public class WebSearcher2NodeModel extends NodeModel {

    /**
     * Shared logger for the deprecation warning and the per-query debug line.
     */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(WebSearcher2NodeModel.class);

    /**
     * Name of the single column in the table built from the query setting when there is no input
     * port; execute also looks the query up by this name.
     */
    private static final String DUMMY_INPUT_COLUMN = "query";

    /**
     * Built in the constructor with tableInput set to true when at least one input port is given,
     * which decides whether the column name or the literal query is saved.
     */
    private final WebSearcher2NodeSettings nodeSettings;

    protected WebSearcher2NodeModel(PortType[] inputPorts) {
        // There is always exactly one table output, whatever input ports are passed in.
        super(inputPorts, new PortType[]{BufferedDataTable.TYPE});
        this.nodeSettings = new WebSearcher2NodeSettings(inputPorts.length > 0);
    }

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        // Called before any searcher is created, so nothing is searched if this throws.
        AlnodexPluginActivator.checkLicense();

        // retrieve Searcher from settings
        SearcherMetaInfo<?, ?> searcherMeta = WebSearcherFactory.getSearcher(nodeSettings.searchEngine.getStringValue());
        // A deprecated searcher still runs; the only effect is the logged warning.
        if (searcherMeta.isDeprecated()) {
            LOGGER.warn("The searcher “" + searcherMeta.getSearcherName() + "” (" + searcherMeta.getSearcherId() + ") is deprecated and might be removed in future releases. "
                    + "The reason for this is ususally, that the search provider has ceased to support the API. "
                    + "Please consider using a different searcher, if you encounter any problems.");
        }

        // set searcher configuration
        Map<String, String> searcherConfigSettings = nodeSettings.searcherConfig.getKeyValues();
        // Every option that the searcher declares gets an entry: an option with no saved value
        // maps to null, and saved keys that no option declares are left out.
        Map<ConfigurationOption<?>, Object> searcherConfig = new HashMap<>();
        searcherMeta.getConfigurationOptions().forEach(o -> searcherConfig.put(o, searcherConfigSettings.get(o.getKey())));
        Searcher<?> searcher = searcherMeta.create(searcherConfig);

        Language language = Language.getByName(nodeSettings.language.getStringValue());
        // True only when there is exactly one input port; otherwise the one-row table built from
        // the query setting is searched.
        boolean tableConnected = getNrInPorts() == 1;

        // get input table
        DataTable inputTable = tableConnected ? inData[0] : createDummyTable(nodeSettings.query.getStringValue());
        // construct output table format
        DataTableSpec outputSpec = createOutputSpec(inputTable.getDataTableSpec(), searcherMeta);
        BufferedDataContainer buf = exec.createDataContainer(outputSpec);

        // Used only for progress; the built table always has one row.
        long inRowCount = tableConnected ? inData[0].size() : 1;
        long inRowIndex = 0;
        long outRowIndex = 0;
        String inputColName = tableConnected ? nodeSettings.queryColumnName.getStringValue() : DUMMY_INPUT_COLUMN;
        // Negative when the configured column is not in the input spec.
        int queryColumnIndex = inputTable.getDataTableSpec().findColumnIndex(inputColName);
        if (queryColumnIndex < 0) {
            throw new IllegalArgumentException("Invalid settings for input column (" + queryColumnIndex + "). Please (re)configure the node correctly.");
        }

        // Each input row gives zero or more output rows: a row whose search returns no results
        // adds nothing. Output row keys come from a running counter rather than the input key,
        // because one input row can yield many rows.
        for (DataRow inRow : inputTable) {
            inRowIndex++;
            DataCell cell = inRow.getCell(queryColumnIndex);
            // A missing query keeps the input row once, with every appended column missing.
            if (cell.isMissing()) {
                // The number of appended columns is the output width minus the input width, e.g. 3
                // input columns and 12 output columns give 9 missing cells.
                int numAppendedCols = outputSpec.getNumColumns() - inData[0].getSpec().getNumColumns();
                DataCell[] missingCells = Collections.nCopies(numAppendedCols, DataType.getMissingCell()).toArray(i -> new DataCell[i]);
                buf.addRowToTable(new AppendedColumnRow(RowKey.createRowKey(outRowIndex), inRow, missingCells));
                outRowIndex++;
                exec.setProgress((double)inRowIndex / inRowCount);
                continue;
            }
            // The cast relies on configure having checked that the query column holds string
            // values.
            final String query = ((StringValue) cell).getStringValue();
            LOGGER.debugWithFormat("searching: %s - language: %s - results: %s", query, language, nodeSettings.numResults.getIntValue());

            MultifacetQuery.Builder queryBuilder = new MultifacetQuery.Builder();
            queryBuilder.setText(query);
            // The settings model bounds this to between 1 and 10000.
            queryBuilder.setResultCount(nodeSettings.numResults.getIntValue());
            queryBuilder.setLanguage(language);
            SearchResults<?> webResults = searcher.search(queryBuilder.create());

            for (Object result : webResults) {
                // Results are iterated untyped and cast, since the searcher is only known as
                // Searcher<?>.
                WebContent webResult = (WebContent) result;

                // The key is taken before the counter is incremented, so the keys run 0, 1, 2 and
                // so on over the whole output.
                RowKey key = RowKey.createRowKey(outRowIndex);
                outRowIndex++;

                // The order of these cells must match createOutputSpec: optional input row ID,
                // title, summary, URL, date, tags, coordinate, then the image, video or audio
                // group, then the optional total count.
                List<DataCell> cells = new ArrayList<>();

                if (nodeSettings.appendRowKey.getBooleanValue()) {
                    cells.add(new StringCell(inRow.getKey().toString()));
                }

                cells.add(AlnodexKnimeHelper.createStringCell(webResult.getTitle()));
                cells.add(AlnodexKnimeHelper.createStringCell(webResult.getSummary()));
                cells.add(AlnodexKnimeHelper.createStringCell(webResult.getUrl()));
                if (webResult.getPublished() != null) {
                    // The publish instant is converted to a local date-time in the JVM's default
                    // zone, so the same result can give different values on machines set to
                    // different zones.
                    cells.add(LocalDateTimeCellFactory.create(webResult.getPublished().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime()));
                } else {
                    cells.add(DataType.getMissingCell());
                }
                if (webResult.getTags() != null) {
                    // Each tag becomes a string cell, and all of them are packed into one set
                    // cell.
                    List<StringCell> tags = webResult.getTags().stream().map(StringCell::new).collect(Collectors.toList());
                    cells.add(CollectionCellFactory.createSetCell(tags));
                } else {
                    cells.add(DataType.getMissingCell());
                }
                if (webResult.getCoordinate() != null) {
                    cells.add(new GeoCoordinateCell(webResult.getCoordinate()));
                } else {
                    cells.add(DataType.getMissingCell());
                }
                // The groups are chosen by the runtime type of each result, while the spec uses
                // the searcher's declared result type. A value of -1 for width, height or size is
                // written as a missing cell.
                if (webResult instanceof WebImage webImage) {
                    cells.add(AlnodexKnimeHelper.createStringCell(webImage.getImageUrl()));
                    cells.add(AlnodexKnimeHelper.createStringCell(webImage.getThumbnailUrl()));
                    cells.add(webImage.getWidth() != -1 ? new IntCell(webImage.getWidth()) : DataType.getMissingCell());
                    cells.add(webImage.getHeight() != -1 ? new IntCell(webImage.getHeight()) : DataType.getMissingCell());
                    cells.add(webImage.getSize() != -1 ? new IntCell(webImage.getSize()) : DataType.getMissingCell());
                }
                if (webResult instanceof WebVideo webVideo) {
                    cells.add(AlnodexKnimeHelper.createStringCell(webVideo.getVideoUrl()));
                    cells.add(AlnodexKnimeHelper.createStringCell(webVideo.getThumbnailUrl()));
                    cells.add(AlnodexKnimeHelper.createIntCell(webVideo.getDuration()));
                }
                if (webResult instanceof WebAudio webAudio) {
                    cells.add(AlnodexKnimeHelper.createStringCell(webAudio.getAudioUrl()));
                    cells.add(AlnodexKnimeHelper.createIntCell(webAudio.getDuration()));
                }

                if (nodeSettings.appendTotalResultCount.getBooleanValue()) {
                    // Taken from the whole result set, so every row of one query carries the same
                    // total.
                    Long totalResults = webResults.getTotalResultCount();
                    cells.add(AlnodexKnimeHelper.createLongCell(totalResults));
                }

                AppendedColumnRow outRow = new AppendedColumnRow(key, inRow, cells.toArray(i -> new DataCell[i]));
                buf.addRowToTable(outRow);
            }

            // Cancellation is checked once per query, after its rows have been added, not between
            // results.
            exec.checkCanceled();
            int numResults = webResults.getResultList().size();
            // Progress is the share of input rows done, e.g. the 3rd of 4 rows gives 0.75.
            exec.setProgress((double)inRowIndex / inRowCount, "Received " + numResults + " results for “" + query + "”");
        }

        // The container must be closed before getTable can return the finished table.
        buf.close();
        BufferedDataTable outTable = buf.getTable();
        return new BufferedDataTable[]{outTable};
    }

    /**
     * Builds a one-column, one-row table holding the query, keyed from 0. configure uses it only
     * for its spec, while execute searches its row.
     */
    private DataTable createDummyTable(final String query) {
        DataTableSpec spec = new DataTableSpecCreator().addColumns(new DataColumnSpecCreator(DUMMY_INPUT_COLUMN, StringCell.TYPE).createSpec()).createSpec();
        DataContainer container = new DataContainer(spec);
        StringCell cell = new StringCell(query);
        container.addRowToTable(new DefaultRow(RowKey.createRowKey(0L), new DataCell[]{cell}));
        container.close();
        return container.getTable();
    }

    /**
     * Keeps the input columns first and appends the result columns, each named with the configured
     * prefix. Each of the image, video and audio groups is added when the searcher's declared
     * result type is assignable to that class.
     */
    private DataTableSpec createOutputSpec(final DataTableSpec inSpec, final SearcherMetaInfo<?, ?> searcherMeta) throws InvalidSettingsException {
        Class<? extends WebContent> searchResultType = searcherMeta.getResultType();
        String prefix = nodeSettings.outputColumnsPrefix.getStringValue();

        DataTableSpecCreator spec = new DataTableSpecCreator(inSpec);
        if (nodeSettings.appendRowKey.getBooleanValue()) {
            spec.addColumns(new DataColumnSpecCreator(prefix + "Input Row ID", StringCell.TYPE).createSpec());
        }
        spec.addColumns(new DataColumnSpecCreator(prefix + "Title", StringCell.TYPE).createSpec());
        spec.addColumns(new DataColumnSpecCreator(prefix + "Summary", StringCell.TYPE).createSpec());
        spec.addColumns(new DataColumnSpecCreator(prefix + "URL", StringCell.TYPE).createSpec());
        spec.addColumns(new DataColumnSpecCreator(prefix + "Date", LocalDateTimeCellFactory.TYPE).createSpec());
        spec.addColumns(new DataColumnSpecCreator(prefix + "Tags", SetCell.getCollectionType(StringCell.TYPE)).createSpec());
        spec.addColumns(new DataColumnSpecCreator(prefix + "Coordinate", GeoCoordinateCell.TYPE).createSpec());

        if (WebImage.class.isAssignableFrom(searchResultType)) {
            spec.addColumns(new DataColumnSpecCreator(prefix + "Image URL", StringCell.TYPE).createSpec());
            spec.addColumns(new DataColumnSpecCreator(prefix + "Thumbnail URL", StringCell.TYPE).createSpec());
            spec.addColumns(new DataColumnSpecCreator(prefix + "Width", IntCell.TYPE).createSpec());
            spec.addColumns(new DataColumnSpecCreator(prefix + "Height", IntCell.TYPE).createSpec());
            spec.addColumns(new DataColumnSpecCreator(prefix + "Size", IntCell.TYPE).createSpec());
        }
        if (WebVideo.class.isAssignableFrom(searchResultType)) {
            spec.addColumns(new DataColumnSpecCreator(prefix + "Video URL", StringCell.TYPE).createSpec());
            spec.addColumns(new DataColumnSpecCreator(prefix + "Thumbnail URL", StringCell.TYPE).createSpec());
            spec.addColumns(new DataColumnSpecCreator(prefix + "Duration", IntCell.TYPE).createSpec());
        }
        if (WebAudio.class.isAssignableFrom(searchResultType)) {
            spec.addColumns(new DataColumnSpecCreator(prefix + "Audio URL", StringCell.TYPE).createSpec());
            spec.addColumns(new DataColumnSpecCreator(prefix + "Duration", IntCell.TYPE).createSpec());
        }
        if (nodeSettings.appendTotalResultCount.getBooleanValue()) {
            spec.addColumns(new DataColumnSpecCreator(prefix + "Total result count", LongCell.TYPE).createSpec());
        }

        return spec.createSpec();
    }

    /**
     * Nothing to clear: no state is kept between executions.
     */
    @Override
    protected void reset() {
    }

    @Override
    protected DataTableSpec[] configure(final DataTableSpec[] inSpecs) throws InvalidSettingsException {

        // Unlike loadValidatedSettingsFrom, this lets an unknown searcher id fail configuration.
        SearcherMetaInfo<?, ?> searcherMeta = WebSearcherFactory.getSearcher(nodeSettings.searchEngine.getStringValue());
        DataTableSpec inSpec;
        boolean tableConnected = getNrInPorts() == 1;

        if (tableConnected) {
            inSpec = inSpecs[0];
            // A non-empty column name must name a string-compatible column in the input spec.
            if (StringUtils.notNullOrEmpty(nodeSettings.queryColumnName.getStringValue())) {
                AlnodexKnimeHelper.checkHasColumn(inSpec, nodeSettings.queryColumnName.getStringValue(), StringValue.class);
            } else {
                // With no column chosen, the helper picks a string column, and its name is stored
                // back into the settings so that execute uses it.
                DataColumnSpec queryColSpec =
                        AlnodexKnimeHelper.guessColumn(inSpec, StringValue.class);
                String columnName = queryColSpec.getName();
                setWarningMessage("Guessing URL input column: " + columnName);
                nodeSettings.queryColumnName.setStringValue(columnName);
            }
        } else {
            // Without an input table, the spec comes from the table built out of the current query
            // setting.
            inSpec = createDummyTable(nodeSettings.query.getStringValue()).getDataTableSpec();
        }

        // construct output table format
        return new DataTableSpec[] {createOutputSpec(inSpec, searcherMeta)};
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadValidatedSettingsFrom(settings);
        // An unavailable searcher only sets a warning here, so saved settings still load;
        // configure and execute then fail on the same lookup.
        try {
            // check that the configured searcher is available; only warn if it is not
            WebSearcherFactory.getSearcher(nodeSettings.searchEngine.getStringValue());
        } catch (InvalidSettingsException e) {
            setWarningMessage(e.getMessage());
        }
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.validateSettings(settings);
    }

    /**
     * The node keeps no internal data, so nothing is loaded or saved here.
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

}
