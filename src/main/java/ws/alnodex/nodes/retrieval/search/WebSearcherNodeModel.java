/*
 * Runs web searches for a KNIME node with one input table and one output table. Each non-missing
 * string in the chosen query column is sent to the searcher picked in the settings. Every result
 * becomes one output row: seven common columns, then image-specific or video-specific columns
 * depending on the searcher's result type, and optionally the total result count. configure and
 * execute both build the column layout from the current settings through createOutputSpec, and the
 * cells in execute must be added in exactly that column order. API credentials are read from the
 * plugin's preference store, not from the node settings.
 */
package ws.alnodex.nodes.retrieval.search;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import net.jodah.typetools.TypeResolver;

import org.apache.commons.configuration.Configuration;
import org.eclipse.jface.preference.IPreferenceStore;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.RowKey;
import org.knime.core.data.StringValue;
import org.knime.core.data.collection.CollectionCellFactory;
import org.knime.core.data.collection.SetCell;
import org.knime.core.data.date.DateAndTimeCell;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.LongCell;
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
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelIntegerBounded;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.helper.constants.Language;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.extraction.location.GeoCoordinateCell;
import ws.alnodex.nodes.helper.ApacheConfigurationAdapter;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;
import ws.alnodex.retrieval.resources.WebContent;
import ws.alnodex.retrieval.resources.WebImage;
import ws.alnodex.retrieval.resources.WebVideo;
import ws.alnodex.retrieval.search.MultifacetQuery;
import ws.alnodex.retrieval.search.SearchResults;
import ws.alnodex.retrieval.search.Searcher;
import ws.alnodex.retrieval.search.SearcherFactory;
import ws.alnodex.retrieval.search.images.FlickrSearcher;
import ws.alnodex.retrieval.search.videos.YouTubeSearcher;
import ws.alnodex.retrieval.search.web.GoogleProgrammableSearchEngine;
import ws.alnodex.retrieval.search.web.WikipediaSearcher;

/**
 * <p>
 * The model for the KNIME&#174; node performing searches using {@link Searcher}s.
 * </p>
 * 
 */
@Deprecated
public class WebSearcherNodeModel extends NodeModel {
    /**
     * Used for per-row debug traces and for the warning about deprecated searchers.
     */
    private static final NodeLogger logger = NodeLogger.getLogger(WebSearcherNodeModel.class);

    /** Configuration key for the query column name. */
    static final String CFGKEY_QUERY_COLUMN_NAME = "queryColumnName";

    /** Configuration key for the number of results per query. */
    static final String CFGKEY_NUM_RESULTS = "resultCount";

    /** Configuration key for the search engine name. */
    static final String CFGKEY_SEARCH_ENGINE = "searchEngine";

    /** Configuration key for the search language title. */
    static final String CFGKEY_SEARCH_LANGUAGE = "searchLanguage";

    /** Configuration key for the flag, whether to append the total result count or not. */
    static final String CFGKEY_APPEND_TOTAL_RESULT_COUNT = "appendTotalResultCount";

    /** Mapping from search engine names to {@link Searcher} implementations. */
    static final Map<String, Class<? extends Searcher<?>>> SEARCHERS;
    
    /** Mapping from supported language names to {@link Language} instances. */
    static final Map<String, Language> LANGUAGES;

    /** Default search engine. */
    static final String DEFAULT_SEARCHER;

    /** Default number of returned results. */
    static final int DEFAULT_COUNT_RESULTS = 10;

    /** Default language. */
    static final String DEFAULT_LANGUAGE;

    /** The name of the input column. */
    private final SettingsModelString settingColumnName = new SettingsModelString(CFGKEY_QUERY_COLUMN_NAME, null);

    /**
     * These models come from the dialog's factory methods, so the keys, defaults and bounds match
     * the ones the dialog edits.
     */
    private final SettingsModelString settingSearchEngine = WebSearcherNodeDialog.createSettingsSearcher();
    /**
     * The bounds are 1 to 10000 with a default of DEFAULT_COUNT_RESULTS, so every query asks for
     * at least one result.
     */
    private final SettingsModelIntegerBounded settingNumResults = WebSearcherNodeDialog.createSettingsNumResults();
    private final SettingsModelString settingSearchLanguage = WebSearcherNodeDialog.createSettingsLanguage();
    /**
     * Also decides whether the last output column exists at all, in both createOutputSpec and
     * execute.
     */
    private final SettingsModelBoolean settingAppendTotalResultCount = WebSearcherNodeDialog.createSettingsAppendTotalResultCount();
    
    static {
        // A TreeMap sorts the display names, so the dialog lists them alphabetically and the first
        // key is deterministic.
        SortedMap<String, Class<? extends Searcher<?>>> availableSearchers = new TreeMap<>();
        availableSearchers.put("Flickr", FlickrSearcher.class);
        availableSearchers.put("Google Custom Search", GoogleProgrammableSearchEngine.class);
        availableSearchers.put("Wikipedia", WikipediaSearcher.class);
        availableSearchers.put("YouTube", YouTubeSearcher.class);
        // Wrapped read-only so the shared static map cannot be changed after class initialisation.
        SEARCHERS = Collections.unmodifiableMap(availableSearchers);
        
        SortedMap<String, Language> availableLanguages = new TreeMap<>();
        // Languages are keyed by their display name, which is the value the language setting
        // stores and execute looks up.
        for (Language language : Language.TEN_MOST_SPOKEN) {
            availableLanguages.put(language.getName(), language);
        }
        LANGUAGES = Collections.unmodifiableMap(availableLanguages);
        
        // The default is the alphabetically first key. With the four names above that is "Flickr",
        // because "F" sorts before "G", "W" and "Y".
        DEFAULT_SEARCHER = SEARCHERS.keySet().iterator().next();
        DEFAULT_LANGUAGE = Language.ENGLISH.getName();
    }

    /**
     * <p>
     * The constructor for the web searcher node providing the input and output connections.
     * </p>
     */
    protected WebSearcherNodeModel() {
        // One input port for the query table and one output port for the results.
        super(1, 1);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected BufferedDataTable[] execute(final BufferedDataTable[] inData, final ExecutionContext exec)
            throws Exception {
        // Runs before any settings or network work, so a failed check stops execution before
        // anything is searched.
        AlnodexPluginActivator.checkLicense();

        // Built on each execution, so preference changes such as API keys take effect without
        // reconfiguring the node.
        Configuration configuration = getConfiguration();

        Class<? extends Searcher<?>> searcherClass = SEARCHERS.get(settingSearchEngine.getStringValue());
        if (searcherClass == null) {
            // Guards against a stored engine name that is not a key of SEARCHERS, for example one
            // kept in an older workflow.
            throw new IllegalArgumentException("No searcher with name \"" + settingSearchEngine.getStringValue() + "\".");
        }

        Searcher<?> searcher = createSearcher(searcherClass, configuration);
        // A stored name that is not a key yields null, and that null is passed to the query
        // builder as is.
        Language language = LANGUAGES.get(settingSearchLanguage.getStringValue());
        // Rebuilt from the same settings that configure used, so the cells added below must follow
        // this layout cell for cell.
        DataTableSpec outputSpec = createOutputSpec();
        BufferedDataContainer buf = exec.createDataContainer(outputSpec);

        BufferedDataTable inputTable = inData[0];
        // inRowIndex counts every input row, skipped ones included, and feeds the progress
        // fraction; outRowIndex counts result rows across all queries, so the output row keys
        // never repeat.
        long inRowCount = inputTable.size();
        long inRowIndex = 0;
        long outRowIndex = 0;

        // findColumnIndex returns -1 when the name is absent, which is what the check below
        // catches.
        int queryColumnIndex = inputTable.getSpec().findColumnIndex(settingColumnName.getStringValue());
        // Resolved once, because the searcher does not change during the loop; the same type
        // drives the extra columns of the spec.
        Class<?> resultType = getResultType();
        if (queryColumnIndex < 0) {
            throw new IllegalArgumentException("Invalid settings for input column (" + queryColumnIndex + "). Please (re)configure the node correctly.");
        }

        for (DataRow inRow : inputTable) {
            inRowIndex++;
            DataCell cell = inRow.getCell(queryColumnIndex);
            // A missing query produces no output rows. The continue also skips the cancel check
            // and the progress update for that row.
            if (cell.isMissing()) {
                logger.debug("skipping row with missing value (" + inRow.getKey() + ")");
                continue;
            }
            String query = ((StringValue)cell).getStringValue();
            logger.debug("searching:" + query + " language:" + language + " results:" + settingNumResults.getIntValue());
            MultifacetQuery.Builder queryBuilder = new MultifacetQuery.Builder();
            queryBuilder.setText(query);
            // The result count is requested per query; the searcher may return fewer results.
            queryBuilder.setResultCount(settingNumResults.getIntValue());
            queryBuilder.setLanguage(language);
            SearchResults<?> webResults = searcher.search(queryBuilder.create());

            // Zero results for a query simply add no rows, but that query still counts toward
            // progress.
            for (Object curResult : webResults) {
                WebContent webResult = (WebContent)curResult;
                // The post-increment gives the first result the index 0; the counter is not reset
                // between queries, so keys run on from one query to the next.
                RowKey key = RowKey.createRowKey(outRowIndex++);
                List<DataCell> cells = new ArrayList<>();
                // add query, title, summary, URL, date, tags, geo coordinate; this is all available from every web resource
                cells.add(new StringCell(query));
                cells.add(AlnodexKnimeHelper.createStringCell(webResult.getTitle()));
                cells.add(AlnodexKnimeHelper.createStringCell(webResult.getSummary()));
                cells.add(AlnodexKnimeHelper.createStringCell(webResult.getUrl()));
                cells.add(AlnodexKnimeHelper.createDateAndTime(webResult.getPublished()));
                // A null tag list becomes a missing cell, while an empty list becomes an empty set
                // cell.
                if (webResult.getTags() != null) {
                    Set<StringCell> tags = new HashSet<>();
                    for (String tag : webResult.getTags()) {
                        tags.add(new StringCell(tag));
                    }
                    cells.add(CollectionCellFactory.createSetCell(tags));
                } else {
                    cells.add(DataType.getMissingCell());
                }
                // Results without a location get a missing cell, which keeps the column count
                // fixed.
                if (webResult.getCoordinate() != null) {
                    cells.add(new GeoCoordinateCell(webResult.getCoordinate()));
                } else {
                    cells.add(DataType.getMissingCell());
                }
                // if the current web resource is an image, add the additional information
                if (WebImage.class.isAssignableFrom(resultType)) {
                    WebImage webImage = (WebImage)webResult;
                    cells.add(AlnodexKnimeHelper.createStringCell(webImage.getImageUrl()));
                    cells.add(AlnodexKnimeHelper.createStringCell(webImage.getThumbnailUrl()));
                    // The value -1 marks an unknown measure. For example, a width of 640 becomes
                    // IntCell(640), while -1 becomes a missing cell. Height and size follow the
                    // same rule.
                    cells.add(webImage.getWidth() != -1 ? new IntCell(webImage.getWidth()) : DataType.getMissingCell());
                    cells.add(webImage.getHeight() != -1 ? new IntCell(webImage.getHeight()) : DataType.getMissingCell());
                    cells.add(webImage.getSize() != -1 ? new IntCell(webImage.getSize()) : DataType.getMissingCell());
                }
                // if the current web resource is a video, add the additional information
                if (WebVideo.class.isAssignableFrom(resultType)) {
                    WebVideo webVideo = (WebVideo)webResult;
                    cells.add(AlnodexKnimeHelper.createStringCell(webVideo.getVideoUrl()));
                    cells.add(AlnodexKnimeHelper.createStringCell(webVideo.getThumbnailUrl()));
                    // A null duration becomes a missing cell; any other duration is converted with
                    // intValue to match the Int column type.
                    cells.add(webVideo.getDuration() != null ? new IntCell(webVideo.getDuration().intValue()) : DataType.getMissingCell());
                }
                // The total belongs to the whole query, so every row from the same query repeats
                // the same value.
                if (settingAppendTotalResultCount.getBooleanValue()) {
                    Long totalResults = webResults.getResultCount();
                    if (totalResults != null) {
                        cells.add(new LongCell(totalResults));
                    } else {
                        cells.add(DataType.getMissingCell());
                    }
                }
                DataRow outRow = new DefaultRow(key, cells);
                buf.addRowToTable(outRow);
            }

            // Cancellation is only checked between queries, so a single long search call runs to
            // its end first.
            exec.checkCanceled();
            // Example: with 4 input rows, the update after the third row reports 3 / 4.0 = 0.75.
            exec.setProgress(inRowIndex / (double)inRowCount, "Searched for " + query);
        }
        // The container must be closed before getTable can hand out the finished table.
        buf.close();
        BufferedDataTable outTable = buf.getTable();

        return new BufferedDataTable[] {
                outTable
        };
    }

    /**
     * <p>
     * Create output {@link DataTableSpec}.
     * </p>
     * 
     * @return The output {@link DataTableSpec}.
     */
    private DataTableSpec createOutputSpec() {
        // Uses the searcher currently in the settings; changing the engine can add or remove the
        // image and video columns.
        Class<?> searchResultType = getResultType();
        boolean addTotalCount = settingAppendTotalResultCount.getBooleanValue();

        // The order here defines the column order that execute must follow. For example, an image
        // result type with the count appended yields 7 + 5 + 1 = 13 columns.
        List<DataColumnSpec> allColSpecs = new ArrayList<>();
        allColSpecs.add(new DataColumnSpecCreator("Query", StringCell.TYPE).createSpec());
        allColSpecs.add(new DataColumnSpecCreator("Title", StringCell.TYPE).createSpec());
        allColSpecs.add(new DataColumnSpecCreator("Summary", StringCell.TYPE).createSpec());
        allColSpecs.add(new DataColumnSpecCreator("URL", StringCell.TYPE).createSpec());
        allColSpecs.add(new DataColumnSpecCreator("Date", DateAndTimeCell.TYPE).createSpec());
        allColSpecs.add(new DataColumnSpecCreator("Tags", SetCell.getCollectionType(StringCell.TYPE)).createSpec());
        allColSpecs.add(new DataColumnSpecCreator("Coordinate", GeoCoordinateCell.TYPE).createSpec());
        if (WebImage.class.isAssignableFrom(searchResultType)) {
            allColSpecs.add(new DataColumnSpecCreator("Image URL", StringCell.TYPE).createSpec());
            allColSpecs.add(new DataColumnSpecCreator("Thumbnail URL", StringCell.TYPE).createSpec());
            allColSpecs.add(new DataColumnSpecCreator("Width", IntCell.TYPE).createSpec());
            allColSpecs.add(new DataColumnSpecCreator("Height", IntCell.TYPE).createSpec());
            allColSpecs.add(new DataColumnSpecCreator("Size", IntCell.TYPE).createSpec());
        }
        if (WebVideo.class.isAssignableFrom(searchResultType)) {
            allColSpecs.add(new DataColumnSpecCreator("Video URL", StringCell.TYPE).createSpec());
            allColSpecs.add(new DataColumnSpecCreator("Thumbnail URL", StringCell.TYPE).createSpec());
            allColSpecs.add(new DataColumnSpecCreator("Duration", IntCell.TYPE).createSpec());
        }
        if (addTotalCount) {
            allColSpecs.add(new DataColumnSpecCreator("Total result count", LongCell.TYPE).createSpec());
        }
        return new DataTableSpec(allColSpecs.toArray(new DataColumnSpec[0]));
    }

    /**
     * <p>
     * Get the output type of the current {@link Searcher} by reflection.
     * </p>
     * 
     * @return The class of the output type.
     */
    private Class<?> getResultType() {
        Class<? extends Searcher<?>> searcherClass = SEARCHERS.get(settingSearchEngine.getStringValue());
        // Reads the type argument that the searcher class supplies for Searcher, which is the
        // element type of its results.
        return TypeResolver.resolveRawArgument(Searcher.class, searcherClass);
    }

    /** 
     * <p>
     * Create a {@link Searcher} with respective configuration. Log a warning message, if the {@link Searcher} is deprecated.
     * </p>
     * 
     * @param searcherClass The class of the {@link Searcher} to create.
     * @param configuration The configuration to use for the created {@link Searcher}.
     * @return The instance of the searcher.
     */
    private Searcher<?> createSearcher(Class<? extends Searcher<?>> searcherClass, Configuration configuration) {
        // The configuration passed in carries the preference values the searcher may need, such as
        // API keys.
        Searcher<?> searcher = SearcherFactory.createSearcher(searcherClass, configuration);
        // A deprecated searcher is only logged as a warning; it is still returned and used.
        if (searcher.isDeprecated()) {
            logger.warn("The searcher \"" + searcher.getName() + "\" (" + searcherClass.getName()
                    + ") is deprecated and might be removed in future releases. The reason for this is ususally, that the search provider has ceased to support the API. Please consider using a different searcher, if you encounter any problems.");
        }
        return searcher;
    }

    /**
     * <p>
     * Get current configuration from preferences {@link Configuration}
     * </p>
     * 
     * @return The Configuration instance.
     */
    private Configuration getConfiguration() {
        // Reads the plugin's shared preferences, so every node of this type sees the same values.
        IPreferenceStore preferenceStore = AlnodexPluginActivator.getDefault().getPreferenceStore();
        // Adapts the preference store to the Configuration interface that SearcherFactory expects.
        return new ApacheConfigurationAdapter(preferenceStore);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected DataTableSpec[] configure(final DataTableSpec[] inSpecs) throws InvalidSettingsException {
        // This node has one input port, so only the first spec is used.
        DataTableSpec inSpec = inSpecs[0];

        // find the column selected by the column name that was saved in the settings
        DataColumnSpec columnSpec = AlnodexKnimeHelper.getColumn(inSpec, settingColumnName.getStringValue(), StringValue.class);
        // The saved column is missing or is not a string column, so the node falls back to a
        // guessed string column.
        if (columnSpec == null) {
            // if the column name can not be found, try to find an alternative
            columnSpec = AlnodexKnimeHelper.guessColumn(inSpec, StringValue.class);
            String columnName = columnSpec.getName();
            setWarningMessage("Guessing input column: " + columnName);
            // Storing the guess means execute and any later save use the guessed column.
            settingColumnName.setStringValue(columnName);
        }

        // The output layout depends only on the settings, not on the input columns.
        return new DataTableSpec[] {createOutputSpec()
        };
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // save settings to node settings
        settingColumnName.saveSettingsTo(settings);
        // Each model writes under its own key, so these calls can run in any order.
        settingSearchEngine.saveSettingsTo(settings);
        settingNumResults.saveSettingsTo(settings);
        settingSearchLanguage.saveSettingsTo(settings);
        settingAppendTotalResultCount.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // load settings from node settings
        settingColumnName.loadSettingsFrom(settings);
        // Any of these first four throws when its key is absent, and that aborts the load.
        settingSearchEngine.loadSettingsFrom(settings);
        settingNumResults.loadSettingsFrom(settings);
        settingSearchLanguage.loadSettingsFrom(settings);
        // When the flag is absent the model keeps its current value, which is false for a newly
        // created model.
        try {
			settingAppendTotalResultCount.loadSettingsFrom(settings);
		} catch (InvalidSettingsException e) {
			// the setting may be missing in older workflows
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        // validate the node settings
        settingColumnName.validateSettings(settings);
        // These four settings are required; a missing one rejects the settings.
        settingSearchEngine.validateSettings(settings);
        settingNumResults.validateSettings(settings);
        settingSearchLanguage.validateSettings(settings);
        try {
			// Only the total-count flag may be absent, matching the tolerant load above.
			settingAppendTotalResultCount.validateSettings(settings);
		} catch (InvalidSettingsException e) {
			// the setting may be missing in older workflows
		}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // nothing to do
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // nothing to do
    }
}
