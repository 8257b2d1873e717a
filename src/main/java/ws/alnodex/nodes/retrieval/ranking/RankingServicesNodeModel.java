/*
 * Appends to the single input table one double column per ranking type of the user's selected
 * services, and fills each row by querying those services with the row's URL. createService turns
 * stored service names into service objects, which are bundled into a CompositeRankingService.
 * createColumnRearranger then yields both the output spec in configure and the cell values in
 * execute, so the two phases produce the same columns. The Bibsonomy service receives the plugin
 * preference store wrapped as a Configuration. Two settings models, made by the dialog's factory
 * methods, are saved, validated and loaded as a pair.
 */
package ws.alnodex.nodes.retrieval.ranking;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.eclipse.jface.preference.IPreferenceStore;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.StringValue;
import org.knime.core.data.container.AbstractCellFactory;
import org.knime.core.data.container.CellFactory;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.def.DoubleCell;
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
import org.knime.core.node.defaultnodesettings.SettingsModelStringArray;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.ApacheConfigurationAdapter;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;
import ws.alnodex.retrieval.ranking.Ranking;
import ws.alnodex.retrieval.ranking.RankingService;
import ws.alnodex.retrieval.ranking.RankingType;
import ws.alnodex.retrieval.ranking.services.BibsonomyBookmarks;
import ws.alnodex.retrieval.ranking.services.CompositeRankingService;
import ws.alnodex.retrieval.ranking.services.HackerNewsRankingService;
import ws.alnodex.retrieval.ranking.services.PinterestPins;
import ws.alnodex.retrieval.ranking.services.RedditStats;

/**
 * This is the model implementation of the ranking services node.
 * 
 */
@Deprecated
public class RankingServicesNodeModel extends NodeModel {

    private static final NodeLogger logger = NodeLogger.getLogger(RankingServicesNodeModel.class);

    private static final String SERVICE_ALEXA = "Alexa";
    private static final String SERVICE_BIBSONOMY = "Bibsonomy";
    private static final String SERVICE_BITLY = "Bitly";
    private static final String SERVICE_FACEBOOK = "Facebook";
    private static final String SERVICE_GOOGLE = "Google PageRank";
    private static final String SERVICE_HACKER_NEWS = "Hacker News";
    private static final String SERVICE_MAJESTIC = "Majestic SEO";
    private static final String SERVICE_PLURK = "Plurk";
    private static final String SERVICE_REDDIT = "Reddit";
    private static final String SERVICE_SHARETHIS = "ShareThis";
    private static final String SERVICE_WEBOFTRUST = "Web of Trust";
    private static final String SERVICE_GOOGLE_PLUS = "Google Plus";
    private static final String SERVICE_YANDEX = "Yandex";
    private static final String SERVICE_GOOGLE_CACHE = "Google Cached Page";
    private static final String SERVICE_LINKED_IN = "Linked In";
    private static final String SERVICE_PINTEREST = "Pinterest";
    private static final String SERVICE_SEMRUSH = "SemRush";
    private static final String SERVICE_STUMBLE_UPON = "Stumble Upon";
    private static final String SERVICE_WEBUTATION = "Webutation";

    /**
     * These display names are also the stored setting values that createService matches with
     * equals, so renaming one leaves older stored selections unmatched.
     */
    static final List<String> SERVICES = Arrays.asList(SERVICE_ALEXA, SERVICE_BIBSONOMY, SERVICE_BITLY, SERVICE_FACEBOOK,
            SERVICE_GOOGLE, SERVICE_HACKER_NEWS, SERVICE_MAJESTIC, SERVICE_PLURK, SERVICE_REDDIT, SERVICE_SHARETHIS,
            SERVICE_WEBOFTRUST, SERVICE_GOOGLE_PLUS, SERVICE_YANDEX, SERVICE_GOOGLE_CACHE, SERVICE_LINKED_IN,
            SERVICE_PINTEREST, SERVICE_SEMRUSH, SERVICE_STUMBLE_UPON, SERVICE_WEBUTATION);

    static {
        // Arrays.asList gives a fixed-size list that still supports set, so sorting in place
        // works. The sort is case-sensitive, which puts Alexa first and Yandex last in the dialog.
        Collections.sort(SERVICES);
    }

    /**
     * If this key changes, selections stored under the old key can no longer be found.
     */
    static final String CFGKEY_SERVICE = "rankingServices";

    static final String CFGKEY_URL_COLUMN_NAME = "urlColumnName";

    /**
     * Holds the selected service names, or null when none is selected;
     * createCompositeRankingService treats null as an empty selection.
     */
    private final SettingsModelStringArray settingsServices = RankingServicesNodeDialog.createSettingsModelService();

    /**
     * Holds the URL column name; configure overwrites it with a guessed string column when no
     * valid column is set.
     */
    private final SettingsModelString settingsUrlColumn = RankingServicesNodeDialog.createSettingsUrlColumnName();

    /**
     * Constructor for the node model.
     */
    protected RankingServicesNodeModel() {
        super(1, 1);
    }

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        // The license is checked before any service is created or queried.
        AlnodexPluginActivator.checkLicense();

        BufferedDataTable inTable = inData[0];
        // A fresh composite is built from the current selection on each run, matching the one
        // configure built as long as the settings are unchanged.
        CompositeRankingService compositeRankingService = createCompositeRankingService();
        ColumnRearranger rearranger = createColumnRearranger(inTable.getDataTableSpec(), compositeRankingService);
        // The input columns are kept, and the appended columns are computed row by row by the
        // rearranger's cell factory.
        BufferedDataTable out = exec.createColumnRearrangeTable(inTable, rearranger, exec);

        return new BufferedDataTable[] {out};
    }

    /**
     * Each selected name is mapped to a service, and any name for which createService returns null
     * is dropped. Unsupported or unknown names therefore shrink the output and only leave a log
     * entry. The resulting list may be empty.
     */
    private CompositeRankingService createCompositeRankingService() {
        List<RankingService> rankingServices = new ArrayList<RankingService>();
        String[] selectedServices = settingsServices.getStringArrayValue();
        IPreferenceStore prefStore = AlnodexPluginActivator.getDefault().getPreferenceStore();
        // Wraps the plugin preference store so services that take a Configuration can read
        // preference values from it.
        Configuration config = new ApacheConfigurationAdapter(prefStore);
        if (selectedServices != null) {
            for (String service : selectedServices) {
                RankingService rankingService = createService(service, config);
                if (rankingService != null) {
                    rankingServices.add(rankingService);
                }
            }
        }
        logger.debug("ranking services: " + rankingServices);
        return new CompositeRankingService(rankingServices);
    }

    /**
     * Only Bibsonomy, Hacker News, Reddit and Pinterest produce a service. Retired names throw
     * IllegalArgumentException, which the catch below turns into a logged error, and names with no
     * branch are logged as unknown. Both cases return null, and so does any failure inside the
     * constructors of the four supported services.
     */
    private RankingService createService(String service, Configuration config) {
        RankingService result = null;
        try {
            if (SERVICE_ALEXA.equals(service)) {
                throw new IllegalArgumentException("Alexa is no longer supported");
            } else if (SERVICE_BIBSONOMY.equals(service)) {
                result = new BibsonomyBookmarks(config);
            } else if (SERVICE_BITLY.equals(service)) {
                throw new IllegalArgumentException("Bitly is no longer supported");
            } else if (SERVICE_GOOGLE.equals(service)) {
                throw new IllegalArgumentException("Google PageRank is no longer supported");
            } else if (SERVICE_MAJESTIC.equals(service)) {
                throw new IllegalArgumentException("Majestic SEO is no longer supported");
            } else if (SERVICE_HACKER_NEWS.equals(service)) {
                result = new HackerNewsRankingService();
            } else if (SERVICE_PLURK.equals(service)) {
                throw new IllegalArgumentException("Plurk is no longer supported");
            } else if (SERVICE_REDDIT.equals(service)) {
                result = new RedditStats();
            } else if (SERVICE_SHARETHIS.equals(service)) {
                throw new IllegalArgumentException("ShareThis is no longer supported");
            } else if (SERVICE_WEBOFTRUST.equals(service)) {
                throw new IllegalArgumentException("Web of Trust is no longer supported");
            } else if (SERVICE_GOOGLE_PLUS.equals(service)) {
                throw new IllegalArgumentException("Google Plus is no longer supported");
            } else if (SERVICE_YANDEX.equals(service)) {
                throw new IllegalArgumentException("Yandex is no longer supported");
            } else if (SERVICE_GOOGLE_CACHE.equals(service)) {
                throw new IllegalArgumentException("Google Cached Page is no longer supported");
            } else if (SERVICE_LINKED_IN.equals(service)) {
                throw new IllegalArgumentException("Linked In is no longer supported");
            } else if (SERVICE_PINTEREST.equals(service)) {
                result = new PinterestPins();
            } else if (SERVICE_SEMRUSH.equals(service)) {
                throw new IllegalArgumentException("SemRush is no longer supported");
            } else if (SERVICE_STUMBLE_UPON.equals(service)) {
                throw new IllegalArgumentException("Stumble Upon is no longer supported");
            } else if (SERVICE_WEBUTATION.equals(service)) {
                throw new IllegalArgumentException("Webutation is no longer supported");
            } else {
                logger.error("Unknown ranking service: " + service);
            }
        } catch (Exception e) {
            // Only the message is logged, and the caller then skips this service.
            logger.error("Error creating " + service + ": " + e.getMessage());
        }
        return result;
    }

    private ColumnRearranger createColumnRearranger(DataTableSpec dataTableSpec,
            final CompositeRankingService compositeRankingService) {
        ColumnRearranger rearranger = new ColumnRearranger(dataTableSpec);

        // The order of this list fixes both the column order in the spec and the cell order in
        // getCells, which must match.
        final List<RankingType<?>> rankingTypes = compositeRankingService.getRankingTypes();
        String inputColumnName = settingsUrlColumn.getStringValue();

        final List<DataColumnSpec> rankingColumnSpecs = new ArrayList<DataColumnSpec>();
        for (RankingType<?> rankingType : rankingTypes) {
            // Names have the form "<input column>: <type name>". For example, input column "url"
            // and a type named "Count" give "url: Count". getUniqueColumnName changes the name if
            // it clashes with an existing input column.
            rankingColumnSpecs.add(new DataColumnSpecCreator(DataTableSpec.getUniqueColumnName(dataTableSpec, inputColumnName + ": "
                    + rankingType.getName()), DoubleCell.TYPE).createSpec());
        }

        // append one double column per ranking type
        final int inputColumnIndex = dataTableSpec.findColumnIndex(inputColumnName);
        // Called once per input row, the factory must return exactly one cell for each column spec
        // passed here, in the same order.
        CellFactory factory = new AbstractCellFactory(rankingColumnSpecs.toArray(new DataColumnSpec[0])) {
            @Override
            public DataCell[] getCells(DataRow row) {

                // The column index is looked up once from the spec, outside the per-row code.
                DataCell cell = row.getCell(inputColumnIndex);
                if (cell.isMissing()) {
                    // A missing URL gives one missing cell per ranking type without querying any
                    // service, so the row still has the width the spec declares.
                    return Collections.nCopies(rankingTypes.size(), DataType.getMissingCell()).toArray(new DataCell[] {});
                }

                // This cast relies on the column being string-compatible, which the dialog's
                // StringValue filter and configure's StringValue lookup arrange.
                String url = ((StringValue)cell).getStringValue();
                // One composite call per row queries every selected service for this URL.
                Ranking ranking = compositeRankingService.getRanking(url);
                logger.debug("ranking for " + url + " : " + ranking);
                List<DataCell> cells = new ArrayList<DataCell>();
                Map<RankingType<?>, Number> rankingValues = ranking.getValues();
                for (RankingType<?> rankingType : rankingTypes) {
                    // A type the services did not report for this URL becomes a missing cell
                    // rather than zero.
                    Number rankingValue = rankingValues.get(rankingType);
                    if (rankingValue != null) {
                        cells.add(new DoubleCell(rankingValue.doubleValue()));
                    } else {
                        cells.add(DataType.getMissingCell());
                    }
                }
                return cells.toArray(new DataCell[] {});
            }
        };

        rearranger.append(factory);
        return rearranger;
    }

    @Override
    protected void reset() {
        // nothing to do
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        // The node has one input port, so only the first spec is used.
        DataTableSpec inSpec = inSpecs[0];

        // find URL column
        DataColumnSpec columnSpec = AlnodexKnimeHelper.getColumn(inSpec, settingsUrlColumn.getStringValue(), StringValue.class);
        // When the stored name is not a usable string column of this input, a guessed string
        // column is used instead. The guess is written back into the setting so execute reads the
        // same column, and the warning names the chosen column.
        if (columnSpec == null) {
            // if no valid column set, guess a string column
            columnSpec = AlnodexKnimeHelper.guessColumn(inSpec, StringValue.class);
            String columnName = columnSpec.getName();
            setWarningMessage("Guessing input column: " + columnName);
            settingsUrlColumn.setStringValue(columnName);
        }

        // use column rearranger to create the result column spec;
        // this is also used in execute() to create a consistent result
        ColumnRearranger rearranger = createColumnRearranger(inSpec, createCompositeRankingService());
        // The composite is built here only to learn its ranking types. With no valid service
        // selected, no column is appended and the output spec equals the input spec.
        return new DataTableSpec[] {rearranger.createSpec()};
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        // Both models are handled in the same order here, in validateSettings and in
        // loadValidatedSettingsFrom.
        settingsServices.saveSettingsTo(settings);
        settingsUrlColumn.saveSettingsTo(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        settingsServices.loadSettingsFrom(settings);
        settingsUrlColumn.loadSettingsFrom(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // KNIME calls this before loadValidatedSettingsFrom, so invalid settings are rejected
        // before either model changes.
        settingsServices.validateSettings(settings);
        settingsUrlColumn.validateSettings(settings);
    }

    @Override
    protected void loadInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do
    }

    @Override
    protected void saveInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // nothing to do
    }

}
