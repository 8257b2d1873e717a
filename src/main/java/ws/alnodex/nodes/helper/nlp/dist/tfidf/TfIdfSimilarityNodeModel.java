/*
 * Appends to each row of a text table a TF-IDF similarity between two of its string columns, using
 * term counts read from a second table. execute first reads the frequencies table into a term
 * corpus, then builds a column rearranger whose cell factory scores each row. configure predicts
 * the same output spec without reading any data. The corpus field is shared between execute and
 * the cell factory, is built before the metric is constructed from it, and is cleared once
 * processing ends.
 */
package ws.alnodex.nodes.helper.nlp.dist.tfidf;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataTableSpecCreator;
import org.knime.core.data.DataType;
import org.knime.core.data.IntValue;
import org.knime.core.data.StringValue;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.container.SingleCellFactory;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortType;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;

import ws.alnodex.classification.text.FeatureSetting;
import ws.alnodex.extraction.feature.MapTermCorpus;
import ws.alnodex.extraction.feature.TermCorpus;
import ws.alnodex.extraction.text.similarity.TfIdfSimilarity;
import ws.alnodex.helper.collection.Bag;
import ws.alnodex.helper.nlp.StringMetric;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.extraction.corpus.CorpusCreatorNodeModel;

public class TfIdfSimilarityNodeModel extends SimpleStreamableFunctionNodeModel {

    /**
     * Port indexes: the frequencies table arrives on port 0 and the text table to be scored
     * arrives on port 1.
     */
    private static final int FREQUENCIES_TABLE = 0;
    private static final int TEXT_TABLE = 1;

    private final TfIdfSimilarityNodeSettings nodeSettings = new TfIdfSimilarityNodeSettings();
    /**
     * Set in execute from the frequencies table and reset to null after the rows are processed.
     */
    private TermCorpus termCorpus;

    protected TfIdfSimilarityNodeModel() {
        // Two table inputs and one table output. The last two arguments mark input port 1 and
        // output port 0 as the streamed pair, which matches TEXT_TABLE.
        super(new PortType[]{BufferedDataTable.TYPE, BufferedDataTable.TYPE},
                new PortType[]{BufferedDataTable.TYPE}, 1, 0);
    }

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();

        // Reading the counts takes the first half of the progress, and building the rearranged
        // table takes the other half.
        ExecutionMonitor readProgress = exec.createSubProgress(0.5);
        Bag<String> counts = new Bag<>();
        int numDocuments = 0;
        int rowCount = 0;
        for (DataRow row : inData[FREQUENCIES_TABLE]) {
            // first column holds the term, second its count; the "#DOCS" row holds the number of documents
            String term = ((StringValue)row.getCell(0)).getStringValue();
            // The cells are cast directly, so a missing or differently typed cell in these columns
            // throws and fails the execution.
            int count = ((IntValue)row.getCell(1)).getIntValue();
            // If several rows carry the document-count entry, the last one wins; if none does, the
            // document count stays 0.
            if (term.equals(CorpusCreatorNodeModel.NUM_DOCS_ENTRY)) {
                numDocuments = count;
            } else {
                counts.add(term, count);
            }
            rowCount++;
            // Example: after the 3rd of 4 rows the sub-monitor shows 0.75, which is 0.375 of the
            // whole node.
            readProgress
                    .setProgress((float)rowCount / inData[FREQUENCIES_TABLE].size(), () -> "Read row '" + row.getKey() + "'");
        }
        // The corpus combines the bag of term counts with the document count read above.
        termCorpus = new MapTermCorpus(counts, numDocuments);

        ColumnRearranger rearranger = createColumnRearranger(inData[TEXT_TABLE].getSpec());
        BufferedDataTable table =
                exec.createColumnRearrangeTable(inData[TEXT_TABLE], rearranger, exec.createSubExecutionContext(0.5));
        return new BufferedDataTable[]{table};
    }

    protected ColumnRearranger createColumnRearranger(DataTableSpec spec) throws InvalidSettingsException {
        FeatureSetting featureSetting = nodeSettings.featureConfig.getFeatureSetting();
        // The metric is built once per rearranger and shared by every row. The binarize flag is
        // passed through exactly as it is read from the settings.
        StringMetric similarity =
                new TfIdfSimilarity(featureSetting, termCorpus, nodeSettings.binarizeTermCount.getBooleanValue());

        // The indexes are looked up by the configured column names in the given spec.
        final int value1idx = spec.findColumnIndex(nodeSettings.string1Column.getStringValue());
        final int value2idx = spec.findColumnIndex(nodeSettings.string2Column.getStringValue());

        SingleCellFactory cellFactory = new SingleCellFactory(true, createAppendedColumnSpec()) {

            @Override
            public DataCell getCell(DataRow row) {
                // A missing value in either column yields a missing similarity rather than an
                // error.
                if (!row.getCell(value1idx).isMissing() && !row.getCell(value2idx).isMissing()) {
                    String value1 = ((StringValue)row.getCell(value1idx)).getStringValue();
                    String value2 = ((StringValue)row.getCell(value2idx)).getStringValue();
                    return new DoubleCell(similarity.getSimilarity(value1, value2));
                } else {
                    return DataType.getMissingCell();
                }
            }

            @Override
            public void afterProcessing() {
                // Drops the node's hold on the corpus once all rows are done; the metric already
                // received the corpus when the rearranger was created.
                termCorpus = null;
            }

        };
        // Rows may be scored concurrently, so the one metric instance is used from several
        // threads.
        cellFactory.setParallelProcessing(true);

        ColumnRearranger rearranger = new ColumnRearranger(spec);
        rearranger.append(cellFactory);

        return rearranger;
    }

    private DataColumnSpec createAppendedColumnSpec() {
        // Example: columns a and b give the name tfIdfSim(a,b). configure calls the same method,
        // so its predicted spec matches the appended column.
        String appendedColumnName =
                "tfIdfSim(" + nodeSettings.string1Column.getStringValue() + "," + nodeSettings.string2Column.getStringValue() + ")";
        return new DataColumnSpecCreator(appendedColumnName, DoubleCell.TYPE).createSpec();
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        // Only the text table's spec shapes the output; nothing from the frequencies table is
        // appended.
        return new DataTableSpec[]{new DataTableSpecCreator(inSpecs[TEXT_TABLE])
                .addColumns(createAppendedColumnSpec()).createSpec()};
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.validateSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadValidatedSettingsFrom(settings);
    }

}
