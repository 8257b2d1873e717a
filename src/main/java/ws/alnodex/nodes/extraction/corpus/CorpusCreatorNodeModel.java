/*
 * Collects, from an input column of term collections, the distinct terms of each document into a
 * bag, then emits a two-column table of terms and their counts. Both execution paths feed every
 * input cell into a private CorpusData accumulator and only write its rows after the whole input
 * has been read, so no output exists before counting ends. The first output row holds the document
 * total under a reserved label, and one row per distinct term follows. Batch and streamed
 * execution share this accumulator and differ only in progress reporting and cancellation.
 */
package ws.alnodex.nodes.extraction.corpus;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.lang3.Functions;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataTableSpecCreator;
import org.knime.core.data.RowKey;
import org.knime.core.data.StringValue;
import org.knime.core.data.collection.CollectionDataValue;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.IntCell;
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
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.streamable.InputPortRole;
import org.knime.core.node.streamable.OutputPortRole;
import org.knime.core.node.streamable.PartitionInfo;
import org.knime.core.node.streamable.PortInput;
import org.knime.core.node.streamable.PortOutput;
import org.knime.core.node.streamable.RowInput;
import org.knime.core.node.streamable.RowOutput;
import org.knime.core.node.streamable.StreamableOperator;

import ws.alnodex.helper.collection.Bag;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

public class CorpusCreatorNodeModel extends NodeModel {

    /**
     * Reserved term label for the first output row, whose count is the number of non-missing input
     * cells. A real term with the same text would appear as a separate row with the same label.
     */
    public static final String NUM_DOCS_ENTRY = "#DOCS";

    /**
     * Chosen collection column, kept current by the settings load and save overrides below.
     */
    private final CorpusCreatorNodeSettings nodeSettings = new CorpusCreatorNodeSettings();

    protected CorpusCreatorNodeModel() {
        super(1, 1);
    }

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();

        CorpusData corpusData = new CorpusData();
        // The column index is resolved once from the spec by name rather than for every row.
        int textCellIdx = inData[0].getSpec().findColumnIndex(nodeSettings.collectionColumn.getStringValue());
        // Read rows and build corpus
        ExecutionMonitor collectProgress = exec.createSubProgress(.5);
        for (DataRow row : inData[0]) {
            DataCell inputCell = row.getCell(textCellIdx);
            corpusData.add(inputCell);
            // The fraction divides accepted documents by the table size. add skips missing cells,
            // so the bar stops short when any are present: with 4 rows and 1 missing, the last
            // value is 3/4 of this half.
            collectProgress.setProgress((float)corpusData.numDocuments / inData[0].size(), () -> "Read row '" + row.getKey() + "'");
        }
        // Write output
        DataTableSpec spec = createOutSpec();
        // A single-element array gives the lambda below a mutable counter, because captured locals
        // must be effectively final.
        long[] outIdx = {0};
        BufferedDataContainer container = exec.createDataContainer(spec);
        // The distinct-term total is taken before writing and serves as the denominator for the
        // write half of the progress.
        int numTerms = corpusData.termCorpus.unique().size();
        ExecutionMonitor writeProgress = exec.createSubProgress(.5);
        // write hands over the document-total row first and then one row per distinct term, each
        // through this consumer in that order.
        corpusData.write(outRow -> {
            container.addRowToTable(outRow);
            writeProgress.setProgress((float)outIdx[0]++ / numTerms, () -> "Wrote row " + outRow.getKey());
        });
        // The container must be closed before getTable can return the rows written above.
        container.close();
        return new BufferedDataTable[] {container.getTable()};
    }

    /**
     * Fixed layout of a string term column and an int count column, used by both configure and
     * execute so the spec is the same before and after execution.
     */
    private static DataTableSpec createOutSpec() {
        return new DataTableSpecCreator()
            .addColumns(
                new DataColumnSpecCreator("term", StringCell.TYPE).createSpec(),
                new DataColumnSpecCreator("count", IntCell.TYPE).createSpec()
            ).createSpec();
    }

    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        DataTableSpec inSpec = inSpecs[0];
        // Passes the configured name and CollectionDataValue to the helper. The output spec does
        // not depend on the input, so the fixed spec is returned afterwards.
        AlnodexKnimeHelper.checkHasColumn(inSpec, nodeSettings.collectionColumn.getStringValue(), CollectionDataValue.class);
        return new DataTableSpec[] { createOutSpec() };
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing to do.
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // Nothing to do.
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadValidatedSettingsFrom(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.validateSettings(settings);
    }

    @Override
    protected void reset() {
        // Nothing to do.
    }

    @Override
    public InputPortRole[] getInputPortRoles() {
        // The input is streamed but not split, because one accumulator must see every row before
        // any count is final.
        return new InputPortRole[] {InputPortRole.NONDISTRIBUTED_STREAMABLE};
    }

    @Override
    public OutputPortRole[] getOutputPortRoles() {
        // Output comes from a single partition, and only after all input has been consumed.
        return new OutputPortRole[] {OutputPortRole.NONDISTRIBUTED};
    }

    @Override
    public StreamableOperator createStreamableOperator(PartitionInfo partitionInfo, PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // The index is resolved from the configuration-time spec and captured by the operator for
        // every row.
        int textCellIdx = ((DataTableSpec)inSpecs[0]).findColumnIndex(nodeSettings.collectionColumn.getStringValue());
        return new StreamableOperator() {
            @Override
            public void runFinal(PortInput[] inputs, PortOutput[] outputs, ExecutionContext exec) throws Exception {
                RowInput rowInput = (RowInput)inputs[0];
                RowOutput rowOutput = (RowOutput)outputs[0];
                DataRow row;
                CorpusData corpusData = new CorpusData();
                // Read rows and build corpus
                while ((row = rowInput.poll()) != null) {
                    exec.checkCanceled();
                    exec.setProgress("Read row " + row.getKey());
                    DataCell inputCell = row.getCell(textCellIdx);
                    corpusData.add(inputCell);
                }
                // The input is closed after the last row, because nothing is pushed until counting
                // ends.
                rowInput.close();
                // Write output
                corpusData.write(outRow -> Functions.accept(dataRow -> {
                    exec.checkCanceled();
                    exec.setProgress("Wrote row " + dataRow.getKey());
                    rowOutput.push(dataRow);
                }, outRow));
                rowOutput.close();
            }
        };
    }

    /**
     * A fresh instance is made in each execute and runFinal call, so counts never carry over
     * between runs.
     */
    private static final class CorpusData {

        /**
         * Each document contributes each of its terms once.
         */
        Bag<String> termCorpus = new Bag<>();
        /**
         * Counts non-missing cells, not input rows.
         */
        int numDocuments = 0;

        /**
         * Missing cells are ignored completely: they add no terms and do not count as documents.
         * Any other cell is cast to CollectionDataValue and each element to StringValue, so an
         * element of another type raises a ClassCastException.
         */
        void add(DataCell inputCell) {
            if (inputCell.isMissing()) {
                return;
            }
            CollectionDataValue termCell = (CollectionDataValue)inputCell;
            // The per-document set drops repeats. For example, the cells {a, b, a} and {b} give
            // the bag a once and b twice, and numDocuments becomes 2.
            Set<String> terms = new HashSet<>();
            termCell.forEach(c -> terms.add(((StringValue)c).getStringValue()));
            termCorpus.addAll(terms);
            numDocuments++;
        }

        void write(Consumer<DataRow> rowConsumer) {
            // Row keys come from a running index, so the document-total row takes the first key
            // and the term rows follow consecutively.
            long outIdx = 0;
            rowConsumer.accept(new DefaultRow(
                RowKey.createRowKey(outIdx++),
                new StringCell(NUM_DOCS_ENTRY),
                new IntCell(numDocuments)));

            // Term rows follow the iteration order of unique(), and each entry's value becomes the
            // count column.
            for (Map.Entry<String, Integer> term : termCorpus.unique()) {
                rowConsumer.accept(new DefaultRow(
                    RowKey.createRowKey(outIdx++),
                    new StringCell(term.getKey()),
                    new IntCell(term.getValue())));
            }
        }
    }
}
