/*
 * Appends running ranking metrics to each input row: the count of relevant rows so far, precision
 * at the current position and average precision. configure resolves or guesses the relevance
 * column and writes its name into the setting. The base class then builds the rearranger from that
 * setting, and its cell factory keeps counters across rows, so the results depend on row order.
 * execute checks the license and lets the streamable base class apply the rearranger.
 */
package ws.alnodex.nodes.helper.math;

import org.knime.core.data.BooleanValue;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.IntValue;
import org.knime.core.data.StringValue;
import org.knime.core.data.container.AbstractCellFactory;
import org.knime.core.data.container.CellFactory;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

public class APCalculatorNodeModel extends SimpleStreamableFunctionNodeModel {

    // config key for colum name stored in SettingsModel
    static final String CFGKEY_RELEVANT_COLUMN_NAME = "relevantColumnName";

    /**
     * Created by the dialog's factory method, so model and dialog read and write the same config
     * key.
     */
    private final SettingsModelString settingColumnName = APCalculatorNodeDialog.createSettingsColumn();

    @Override
    protected BufferedDataTable[] execute(BufferedDataTable[] inData, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        return super.execute(inData, exec);
    }

    /** {@inheritDoc} */
    @Override
    protected ColumnRearranger createColumnRearranger(DataTableSpec in) throws InvalidSettingsException {
        final ColumnRearranger rearranger = new ColumnRearranger(in);

        // create column specs
        final DataColumnSpec numRelColSpec = new DataColumnSpecCreator("numRel", IntCell.TYPE).createSpec();
        final DataColumnSpec pkColSpec = new DataColumnSpecCreator("P@K", DoubleCell.TYPE).createSpec();
        final DataColumnSpec apColSpec = new DataColumnSpecCreator("AP", DoubleCell.TYPE).createSpec();

        // The index is looked up once per rearranger, after configure has made sure the setting
        // names an existing column.
        final int relevanceIndex = in.findColumnIndex(settingColumnName.getStringValue());

        // create cell factory to calculate results
        CellFactory factory = new AbstractCellFactory(numRelColSpec, pkColSpec, apColSpec) {
            int numRelevant = 0;
            int k = 0;

            double relPrSum = 0;

            @Override
            public DataCell[] getCells(DataRow row) {

                DataCell relevanceCell = row.getCell(relevanceIndex);

                // A missing relevance value gives three missing cells and leaves every counter
                // untouched, so such rows take no rank position.
                if (relevanceCell.isMissing()) {
                    return new DataCell[] {DataType.getMissingCell(), DataType.getMissingCell(),
                            DataType.getMissingCell()};
                }

                boolean relevant = getRelevanceValue(relevanceCell);
                if (relevant) {
                    numRelevant++;
                }
                k++;

                // Precision at K is the number of relevant rows so far divided by the rows counted
                // so far. For relevance true, false, true, row 1 gives 1, 1.0 and 1.0, row 2 gives
                // 1, 0.5 and 1.0, and row 3 gives 2, about 0.667 and (1.0 + 0.667) / 2 = about
                // 0.833.
                double prAtK = ((double)numRelevant / k);
                // Only precision taken at relevant positions enters the sum that average precision
                // divides by numRelevant.
                if (relevant) {
                    relPrSum += prAtK;
                }
                double ap = relPrSum / numRelevant;

                return new DataCell[] {new IntCell(numRelevant), new DoubleCell(prAtK), new DoubleCell(ap)};
            }
        };

        rearranger.append(factory);

        return rearranger;
    }

    /**
     * Get a boolean representation of a given cells value.
     * 
     * @param cell
     * @return cell value as boolean
     * @throws IllegalArgumentException if the given DataCell is not supported type (Boolean, Integer, String)
     */
    private boolean getRelevanceValue(DataCell cell) {
        boolean relevant;

        // Types are tested in the order Boolean, Int, String, so a cell that is compatible with
        // several types is read as the first one that matches.
        DataType cellType = cell.getType();
        if (cellType.isCompatible(BooleanValue.class)) {
            relevant = ((BooleanValue)cell).getBooleanValue();
        } else if (cellType.isCompatible(IntValue.class)) {
            // Only the integer 1 counts as relevant; 0, 2 and -1 do not.
            relevant = ((IntValue)cell).getIntValue() == 1;
        } else if (cellType.isCompatible(StringValue.class)) {
            // get boolean from string
            StringValue stringValue = (StringValue)cell;
            // Boolean.valueOf returns true only for "true" in any letter case, so "TRUE" is
            // relevant and "yes" or "1" are not.
            relevant = Boolean.valueOf(stringValue.getStringValue());
        } else {
            throw new IllegalArgumentException("Column type incompatible: " + cellType.toString());
        }
        return relevant;
    }

    /** {@inheritDoc} */
    @Override
    protected DataTableSpec[] configure(DataTableSpec[] inSpecs) throws InvalidSettingsException {
        // check if all necessary settings are available
        DataTableSpec inSpec = inSpecs[0];

        DataColumnSpec columnSpec = AlnodexKnimeHelper.getColumn(inSpec, settingColumnName.getStringValue(),
                BooleanValue.class, IntValue.class, StringValue.class);

        // When the helper returns no column for the configured name, a column is guessed and
        // written into the setting before super.configure runs. This order matters because the
        // base class builds the rearranger from that setting.
        if (columnSpec == null) {
            columnSpec = AlnodexKnimeHelper.guessColumn(inSpec, BooleanValue.class, IntValue.class, StringValue.class);
            String columnName = columnSpec.getName();
            setWarningMessage("Guessing input column: " + columnName);
            settingColumnName.setStringValue(columnName);

        }

        return super.configure(inSpecs);
    }

    /** {@inheritDoc} */
    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        this.settingColumnName.saveSettingsTo(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        this.settingColumnName.loadSettingsFrom(settings);
    }

    /** {@inheritDoc} */
    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        this.settingColumnName.validateSettings(settings);
    }

}
