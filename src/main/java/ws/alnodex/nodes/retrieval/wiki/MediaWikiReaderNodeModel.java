/*
 * Reads a MediaWiki XML dump file chosen in the dialog and turns each page that
 * MediaWikiUtil.parseDump hands to its callback into one row of a twelve-column table. Both ways
 * of running share one path: the streamable operator's runFinal parses the dump and pushes rows to
 * the first output, and execute reuses it by wrapping a buffered data container as that output.
 * createSpec defines the column layout, and both configure and execute use it, so the declared
 * spec matches the pushed rows. The only configured state is the dump file path, held in a
 * settings model that is saved, validated and loaded under the key the dialog also uses.
 */
package ws.alnodex.nodes.retrieval.wiki;

import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Function;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataTableSpecCreator;
import org.knime.core.data.RowKey;
import org.knime.core.data.collection.CollectionCellFactory;
import org.knime.core.data.collection.ListCell;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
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
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.streamable.BufferedDataTableRowOutput;
import org.knime.core.node.streamable.PartitionInfo;
import org.knime.core.node.streamable.PortInput;
import org.knime.core.node.streamable.PortOutput;
import org.knime.core.node.streamable.RowOutput;
import org.knime.core.node.streamable.StreamableOperator;

import ws.alnodex.helper.ProgressReporter;
import ws.alnodex.helper.collection.CollectionHelper;
import ws.alnodex.nodes.KnimeProgressAdapter;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.extraction.location.GeoCoordinateCell;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;
import ws.alnodex.retrieval.wiki.MediaWikiUtil;
import ws.alnodex.retrieval.wiki.WikiLink;
import ws.alnodex.retrieval.wiki.WikiPage;

/**
 * <p>
 * Knime node for parsing Wikipedia dumps. The node parses the dumps in a streamable fashion.
 * </p>
 */
class MediaWikiReaderNodeModel extends NodeModel {

    /** The logger for this class. */
    private static final NodeLogger LOGGER = NodeLogger.getLogger(MediaWikiReaderNodeModel.class);

    /** The settings key for the name of the dump file to read. */
    public static final String CFGKEY_SETTING_DUMP_FILE = "dumpFile";

    /** The model for the name of the dump file to read. @see DialogComponentFileChooser */
    private final SettingsModelString dumpFileSetting = MediaWikiReaderNodeDialog.createSettingDumpFile();

    /** Creates a new node model with no input port and one output port. */
    protected MediaWikiReaderNodeModel() {
        // No input ports and a single output port, which is why runFinal ignores its inputs and
        // writes only to outputs[0].
        super(0, 1);
    }

    @Override
    public StreamableOperator createStreamableOperator(PartitionInfo partitionInfo, PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // The operator never reads partitionInfo or inSpecs, which lets execute pass null for
        // both.
        return new StreamableOperator() {

            @Override
            public void runFinal(PortInput[] inputs, final PortOutput[] outputs, ExecutionContext exec) throws Exception {
                File dumpFile = new File(dumpFileSetting.getStringValue());
                LOGGER.debug("Reading wiki dump file " + dumpFile);
                // In streaming mode this is the framework's output; when called from execute it is
                // the BufferedDataTableRowOutput wrapping the data container.
                final RowOutput rowOutput = (RowOutput)outputs[0];
                // A one-element array lets the anonymous Consumer increment the counter, since a
                // captured local must be effectively final. It starts at 0 in every run, so the
                // first page gets the key built from 0 and the second the key built from 1.
                final long[] rowIndex = new long[1];

                ProgressReporter progress = new KnimeProgressAdapter(exec);
                MediaWikiUtil.parseDump(dumpFile, new Consumer<WikiPage>() {
                    @Override
                    public void accept(WikiPage wikiPage) {
                        // Cell indexes must follow the column order in createSpec; adding or
                        // moving a column means changing both places and the array size of 12.
                        final DataCell[] row = new DataCell[12];
                        row[0] = new IntCell(wikiPage.getId());
                        row[1] = new IntCell(wikiPage.getNamespaceId());
                        row[2] = AlnodexKnimeHelper.createStringCell(wikiPage.getTitle());
                        row[3] = AlnodexKnimeHelper.createStringCell(wikiPage.getMarkup());
                        row[4] = AlnodexKnimeHelper.createStringCell(wikiPage.getCleanText());
                        row[5] = BooleanCellFactory.create(wikiPage.isRedirect());
                        row[6] = AlnodexKnimeHelper.createStringCell(wikiPage.getRedirectTitle());
                        row[7] = createListCell(wikiPage.getAlternativeTitles());
                        row[8] = createListCell(wikiPage.getCategories());
                        row[9] = BooleanCellFactory.create(wikiPage.isDisambiguation());
                        // Only each link's destination is kept, so a page with three links yields
                        // a list of three strings.
                        row[10] = CollectionCellFactory.createListCell(CollectionHelper.convertList(
                                wikiPage.getLinks(), new Function<WikiLink, StringCell>() {
                            @Override
                            public StringCell apply(WikiLink link) {
                                return new StringCell(link.getDestination());
                            }
                        }));
                        row[11] = GeoCoordinateCell.create(wikiPage.getCoordinate());

                        try {
                            // The post-increment uses the current index as the key before
                            // advancing it, so keys stay unique within one run.
                            rowOutput.push(new DefaultRow(RowKey.createRowKey(rowIndex[0]++), row));
                        } catch (InterruptedException e) {
                            // Consumer.accept cannot throw checked exceptions, so an interrupt
                            // while pushing is rethrown unchecked with the original as its cause.
                            throw new IllegalStateException(e);
                        }
                    }
                }, progress);

                // Closing marks the end of the rows; execute fetches the finished table only after
                // runFinal has returned from here.
                rowOutput.close();
            }

        };
    }

    /**
     * Converts each string to a StringCell and wraps them in a KNIME list cell; used for the
     * alternative titles and categories columns.
     */
    private static DataCell createListCell(Iterable<String> strings) {
        return CollectionCellFactory.createListCell(CollectionHelper.convertList(strings,
                new Function<String, StringCell>() {
            @Override
            public StringCell apply(String string) {
                return new StringCell(string);
            }
        }));
    }

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        // Runs first, before any output container is created or the dump is opened.
        AlnodexPluginActivator.checkLicense();
        DataTableSpec spec = createSpec();
        BufferedDataTableRowOutput output = new BufferedDataTableRowOutput(exec.createDataContainer(spec));
        // Reuses the streaming logic; null partition info, specs and inputs are harmless because
        // runFinal never reads them. runFinal closes the output, after which getDataTable returns
        // the finished table.
        createStreamableOperator(null, null).runFinal(null, new PortOutput[] {output}, exec);
        return new BufferedDataTable[] {output.getDataTable()};
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        // The spec depends on neither the dump file nor the settings, so downstream nodes see the
        // twelve columns before execution.
        return new DataTableSpec[] {createSpec()};
    }

    /**
     * @return The {@link DataTableSpec} for the data output table.
     */
    private static DataTableSpec createSpec() {
        // Column order here fixes the indexes 0 to 11 written in runFinal; the list columns hold
        // strings and the last column uses the coordinate cell type.
        DataTableSpecCreator spec = new DataTableSpecCreator();
        spec.addColumns(new DataColumnSpecCreator("Page ID", IntCell.TYPE).createSpec());
        spec.addColumns(new DataColumnSpecCreator("Namespace ID", IntCell.TYPE).createSpec());
        spec.addColumns(new DataColumnSpecCreator("Title", StringCell.TYPE).createSpec());
        spec.addColumns(new DataColumnSpecCreator("Markup", StringCell.TYPE).createSpec());
        spec.addColumns(new DataColumnSpecCreator("Clean text", StringCell.TYPE).createSpec());
        spec.addColumns(new DataColumnSpecCreator("Redirect", BooleanCell.TYPE).createSpec());
        spec.addColumns(new DataColumnSpecCreator("Redirect title", StringCell.TYPE).createSpec());
        spec.addColumns(new DataColumnSpecCreator("Alternative titles", ListCell.getCollectionType(StringCell.TYPE)).createSpec());
        spec.addColumns(new DataColumnSpecCreator("Categories", ListCell.getCollectionType(StringCell.TYPE)).createSpec());
        spec.addColumns(new DataColumnSpecCreator("Disambiguation", BooleanCell.TYPE).createSpec());
        spec.addColumns(new DataColumnSpecCreator("Links", ListCell.getCollectionType(StringCell.TYPE)).createSpec());
        spec.addColumns(new DataColumnSpecCreator("Coordinate", GeoCoordinateCell.TYPE).createSpec());
        return spec.createSpec();
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // nothing to do here
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        // nothing to do here
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        dumpFileSetting.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // Checks the incoming settings for the dump file key without changing the current value;
        // loadValidatedSettingsFrom applies it afterwards.
        dumpFileSetting.validateSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        dumpFileSetting.loadSettingsFrom(settings);
    }

    /**
     * No per-run state lives in fields; the row counter is created anew in each runFinal call.
     */
    @Override
    protected void reset() {
        // nothing to do here
    }

}
