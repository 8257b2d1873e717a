/*
 * Computes the root mean squared error between a real and a predicted numeric column and outputs
 * it as a table with one row and one column. configure resolves both column names: it guesses the
 * real one first, then takes the first other numeric column for the predicted value, and writes
 * any guesses back into the settings. execute looks those names up, sums the squared differences
 * over rows where both values are present, and takes the root of their mean. No state is kept
 * between runs.
 */
package ws.alnodex.nodes.helper.math;

import java.io.File;
import java.io.IOException;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DoubleValue;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.DoubleCell;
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

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * <em>RMSE</em> calculator node model.
 * 
 */
@Deprecated
public class RMSECalculatorNodeModel extends NodeModel {

  // config keys
  static final String CFGKEY_REAL_COLUMN_NAME = "realColumnName";
  static final String CFGKEY_PREDICTED_COLUMN_NAME = "predictedColumnName";

  /**
   * Both models are built by the dialog's factories, so their keys match the dialog components.
   */
  private final SettingsModelString settingsRealColumn = RMSECalculatorNodeDialog.createSettingsRealColumn();
  private final SettingsModelString settingsPredictedColumn = RMSECalculatorNodeDialog.createSettingsPredictedColumn();

  /**
   * Constructor for the node model.
   */
  protected RMSECalculatorNodeModel() {
    // One input table and one output table.
    super(1, 1);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected BufferedDataTable[] execute(final BufferedDataTable[] inData, final ExecutionContext exec) throws Exception {
    AlnodexPluginActivator.checkLicense();
    double sum = 0;

    BufferedDataTable table = inData[0];
    int rowCount = table.getRowCount();
    int currentRow = 0;
    int valueCount = 0;
    DataTableSpec inSpec = inData[0].getSpec();

    int realIndex = inSpec.findColumnIndex(settingsRealColumn.getStringValue());
    int predictedIndex = inSpec.findColumnIndex(settingsPredictedColumn.getStringValue());

    // iterate values, add up the squares of the differences (error²)
    for (DataRow row : table) {
      exec.checkCanceled();
      // Because of the post-increment, the message shows the zero-based row index while the
      // progress fraction still advances by one row each time.
      exec.setProgress((double)currentRow / rowCount, "processing row " + currentRow++);

      // Rows with a missing real or predicted value are left out of the mean.
      if (row.getCell(realIndex).isMissing() || row.getCell(predictedIndex).isMissing()) {
        continue;
      }
      // Only rows with both values present are counted, so the mean divides by these rows, not by
      // the table's row count.
      valueCount++;
      double real = ((DoubleValue)row.getCell(realIndex)).getDoubleValue();
      double predicted = ((DoubleValue)row.getCell(predictedIndex)).getDoubleValue();
      // Example: real values 3 and 5 with predicted values 2 and 7 give squares 1 and 4, a sum of
      // 5, a mean of 2.5 and an RMSE of about 1.581.
      sum += Math.pow(real - predicted, 2);
    }

    // divide by number of values to get the mean squared error, then take the root
    double rmse = Math.sqrt(sum / valueCount);

    DataTableSpec outputSpec = createOutputSpec();
    BufferedDataContainer buf = exec.createDataContainer(outputSpec);
    DataCell[] cells = new DataCell[] {new DoubleCell(rmse)};
    // The single output row is keyed "RMSE", the same as the column name.
    buf.addRowToTable(new DefaultRow("RMSE", cells));

    buf.close();
    return new BufferedDataTable[] {buf.getTable()};
  }
  
  /**
   * Both configure and execute use this method, so the declared spec and the produced table agree.
   */
  private DataTableSpec createOutputSpec() {
    DataColumnSpec[] allColSpecs = new DataColumnSpec[1];
    allColSpecs[0] = new DataColumnSpecCreator("RMSE", DoubleCell.TYPE).createSpec();
    return new DataTableSpec(allColSpecs);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void reset() {
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected DataTableSpec[] configure(final DataTableSpec[] inSpecs) throws InvalidSettingsException {

    // check if all necessary settings are available
    DataTableSpec inSpec = inSpecs[0];

    DataColumnSpec realColSpec;
    DataColumnSpec predictedColSpec;

    realColSpec = AlnodexKnimeHelper.getColumn(inSpec, settingsRealColumn.getStringValue(), DoubleValue.class);
    predictedColSpec = AlnodexKnimeHelper.getColumn(inSpec, settingsPredictedColumn.getStringValue(), DoubleValue.class);

    // The real column is resolved first because the predicted-column search below excludes
    // whatever name the real setting holds after this step.
    if (realColSpec == null) {
      realColSpec = AlnodexKnimeHelper.guessColumn(inSpec, DoubleValue.class);
      String columnName = realColSpec.getName();
      setWarningMessage("Guessing input column for real value: " + columnName);
      settingsRealColumn.setStringValue(columnName);
    }

    if (predictedColSpec == null) {
      // iterate numeric columns, first one that has another name than the real colum is used
      for (int i = 0; i < inSpec.getNumColumns(); i++) {
        DataColumnSpec columnSpec = inSpec.getColumnSpec(i);
        // The name check stops the predicted guess from landing on the real column; with numeric
        // columns a and b and real set to a, b is chosen.
        if (columnSpec.getType().isCompatible(DoubleValue.class)
            && !columnSpec.getName().equals(settingsRealColumn.getStringValue())) {
          predictedColSpec = columnSpec;
          break;
        }
      }
      if (predictedColSpec != null) {
        String columnName = predictedColSpec.getName();
        setWarningMessage("Guessing input column for predicted value: " + columnName);
        settingsPredictedColumn.setStringValue(columnName);
      }
    }
    
    // Only the predicted column can fail at this point: when no numeric column other than the real
    // one exists, configure stops with this exception.
    if (predictedColSpec == null) {
      throw new InvalidSettingsException("No suitable column for predicted value found.");
    }

    return new DataTableSpec[] {createOutputSpec()};
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveSettingsTo(final NodeSettingsWO settings) {
    // Each value is saved and loaded under its own key, in the same order in which it is
    // validated.
    this.settingsRealColumn.saveSettingsTo(settings);
    this.settingsPredictedColumn.saveSettingsTo(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
    this.settingsRealColumn.loadSettingsFrom(settings);
    this.settingsPredictedColumn.loadSettingsFrom(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    this.settingsRealColumn.validateSettings(settings);
    this.settingsPredictedColumn.validateSettings(settings);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException,
      CanceledExecutionException {

  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException,
      CanceledExecutionException {

  }

}
