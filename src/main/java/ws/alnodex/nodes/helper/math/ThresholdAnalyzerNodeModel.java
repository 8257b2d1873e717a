/*
 * Builds a threshold table from a column of class labels and a column of positive-class
 * probabilities. execute passes each complete row to a ThresholdAnalyzer as an (is-positive,
 * probability) pair, then writes one output row per entry the analyzer yields, with threshold,
 * precision, recall, F1 and accuracy. The same table is kept in memory as a DataArray, which the
 * node's view reads through getDataArray(0). saveInternals and loadInternals persist that array so
 * the view has data after a workflow is reopened without re-running. reset drops both the analyzer
 * and the array, so the view is empty until execute or loadInternals runs again.
 */
package ws.alnodex.nodes.helper.math;

import java.io.File;
import java.io.IOException;

import org.knime.base.node.util.DataArray;
import org.knime.base.node.util.DefaultDataArray;
import org.knime.base.node.viz.plotter.DataProvider;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DoubleValue;
import org.knime.core.data.RowKey;
import org.knime.core.data.StringValue;
import org.knime.core.data.container.ContainerTable;
import org.knime.core.data.container.DataContainer;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.DoubleCell;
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
import org.knime.core.node.util.ConvenienceMethods;

import ws.alnodex.helper.math.ThresholdAnalyzer;
import ws.alnodex.nodes.AlnodexPluginActivator;

/**
 * Implements DataProvider so plotting code can fetch the result table by index.
 */
public class ThresholdAnalyzerNodeModel extends NodeModel implements DataProvider {

    private static final NodeLogger logger = NodeLogger.getLogger(ThresholdAnalyzerNodeModel.class);
    
    /**
     * Passed to the ThresholdAnalyzer constructor on each execute; the number of output rows comes
     * from what the analyzer yields.
     */
    private static final int NUM_BINS = 100;

    static final String CFGKEY_CLASS_COLUMN = "classColumn";
    static final String CFGKEY_PROB_COLUMN = "probabilityColumn";
    static final String CFGKEY_POS_VALUE = "positiveClassValue";
    
    /**
     * File name inside the node's internals directory; saveInternals and loadInternals must use
     * the same name.
     */
    private static final String CFGKEY_FILE_THRESHOLD_DATA = "thresholdData";
    
    private final SettingsModelString settingClassColumn = ThresholdAnalyzerNodeDialog.createSettingsModelClassColumn();
    private final SettingsModelString settingProbColumn = ThresholdAnalyzerNodeDialog.createSettingsModelProbColumn();
    private final SettingsModelString settingPosClassValue = ThresholdAnalyzerNodeDialog.createSettingsModelClassValue();
    
    /**
     * Created anew by each execute and cleared by reset; null before the first run.
     */
    private ThresholdAnalyzer thresholdAnalyzer;
    /**
     * In-memory copy of the output table handed to the view; filled by execute or loadInternals,
     * null otherwise.
     */
    private DataArray thresholdDataArray;

    /**
     * Constructor for the node model.
     */
    protected ThresholdAnalyzerNodeModel() {
        super(1, 1);        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected BufferedDataTable[] execute(final BufferedDataTable[] inData, final ExecutionContext exec) throws Exception {
        
        AlnodexPluginActivator.checkLicense();
        
        BufferedDataTable inTable = inData[0];
        final DataTableSpec inTableSpec = inTable.getDataTableSpec();
        final String posClassName = settingPosClassValue.getStringValue();
        // findColumnIndex returns -1 for a name that is not in the input spec, which the check
        // below catches.
        final int classColIndex = inTableSpec.findColumnIndex(settingClassColumn.getStringValue());
        final int probColIndex = inTableSpec.findColumnIndex(settingProbColumn.getStringValue());

        // Columns are checked only here, because configure does not look at the input spec; a
        // renamed or removed column makes execute fail, not configure.
        if (classColIndex == -1 || probColIndex == -1) {
            throw new IllegalStateException("Wrong/no column selected for class/probability column; please re-configure the node.");
        }

        thresholdAnalyzer = new ThresholdAnalyzer(NUM_BINS);
        long currentRow = 0;
        for (DataRow dataRow : inTable) {
            // Rows with a missing class or probability are skipped and do not advance the progress
            // counter.
            if (dataRow.getCell(probColIndex).isMissing() || dataRow.getCell(classColIndex).isMissing()) {
                logger.debug("Skipping row " + dataRow.getKey() + " as probability/class is missing.");
            } else {
                // The casts require a string-compatible class column and a double-compatible
                // probability column; other cell types throw ClassCastException.
                String assignedClass = ((StringValue)dataRow.getCell(classColIndex)).getStringValue();
                double confidence = ((DoubleValue) dataRow.getCell(probColIndex)).getDoubleValue();
                // Exact, case-sensitive match: with the value "yes", a class of "Yes" counts as
                // negative.
                boolean relevant = posClassName.equals(assignedClass);
                thresholdAnalyzer.add(relevant , confidence);
                exec.checkCanceled();
                // Post-increment reports the count before this row; with 10 rows and 2 skipped,
                // the last value set is 7/10.
                exec.setProgress((double) currentRow++ / inTable.size());
            }
        }

        final DataTableSpec statsSpec = createOutputSpec();
        final BufferedDataContainer container = exec.createDataContainer(statsSpec);
        long idx = 0;
        // The analyzer's iteration order sets the row order; keys come from idx, giving Row0, Row1
        // and so on.
        for (ThresholdAnalyzer.ThresholdEntry entry : thresholdAnalyzer) {
            DataCell[] cells = new DataCell[] { //
                    new DoubleCell(entry.getThreshold()), //
                    new DoubleCell(entry.getPrecision()), //
                    new DoubleCell(entry.getRecall()), //
                    new DoubleCell(entry.getF1()), //
                    new DoubleCell(entry.getAccuracy()) //
            };
            container.addRowToTable(new DefaultRow(RowKey.createRowKey(idx++), cells));
        }
        // The container must be closed before getTable can return the finished table.
        container.close();
        BufferedDataTable statsTable = container.getTable();
        // checkTableSize throws if the row count exceeds the int range; starting at row 1 with
        // that count copies every row into memory for the view.
        thresholdDataArray = new DefaultDataArray(statsTable, 1, ConvenienceMethods.checkTableSize(container.size()));
        
        return new BufferedDataTable[]{statsTable};
    }

    /**
     * Shared by configure and execute so the announced spec matches the produced table; the view's
     * column indices 0 to 4 depend on this order.
     */
    private DataTableSpec createOutputSpec() {
        final DataColumnSpec[] specs = new DataColumnSpec[5];
        specs[0] = new DataColumnSpecCreator("Threshold", DoubleCell.TYPE).createSpec();
        specs[1] = new DataColumnSpecCreator("Precision", DoubleCell.TYPE).createSpec();
        specs[2] = new DataColumnSpecCreator("Recall", DoubleCell.TYPE).createSpec();
        specs[3] = new DataColumnSpecCreator("F-One", DoubleCell.TYPE).createSpec();
        specs[4] = new DataColumnSpecCreator("Accuracy", DoubleCell.TYPE).createSpec();
        return new DataTableSpec(specs);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
        thresholdAnalyzer = null;
        thresholdDataArray = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected DataTableSpec[] configure(final DataTableSpec[] inSpecs) throws InvalidSettingsException {
        // The output spec is fixed and does not depend on the input columns.
        DataTableSpec spec = createOutputSpec();
        return new DataTableSpec[]{spec};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        settingClassColumn.saveSettingsTo(settings);
        settingProbColumn.saveSettingsTo(settings);
        settingPosClassValue.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        // The framework calls validateSettings first, so these loads expect keys that have already
        // been checked.
        settingClassColumn.loadSettingsFrom(settings);
        settingProbColumn.loadSettingsFrom(settings);
        settingPosClassValue.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        settingClassColumn.validateSettings(settings);
        settingProbColumn.validateSettings(settings);
        settingPosClassValue.validateSettings(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        File thresholdFile = new File(internDir, CFGKEY_FILE_THRESHOLD_DATA);
        ContainerTable table = DataContainer.readFromZip(thresholdFile);
        // DefaultDataArray takes an int row count, so larger tables are refused before the cast
        // below.
        if (table.size() > Integer.MAX_VALUE) {
            throw new IllegalStateException("More than " + Integer.MAX_VALUE + " rows.");
        }
        thresholdDataArray = new DefaultDataArray(table, 1, (int) table.size());
        // The rows are copied, so the table read from the file is released.
        table.clear();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        File thresholdFile = new File(internDir, CFGKEY_FILE_THRESHOLD_DATA);
        // Writes the in-memory array, which execute set earlier.
        DataContainer.writeToZip(thresholdDataArray, thresholdFile, exec);
    }

    @Override
    public DataArray getDataArray(int index) {
        // Only index 0 exists; it returns null until the node has been executed or its internals
        // loaded.
        if (index == 0) {
            return thresholdDataArray;
        }
        throw new IllegalArgumentException("No DataArray with index " + index);
    }
}
