/*
 * Lets the user pick two numeric columns: the real value and the predicted value. Both settings
 * models come from static factories that the RMSE model also calls, so their config keys stay in
 * step.
 */
package ws.alnodex.nodes.helper.math;

import org.knime.core.data.DoubleValue;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

/**
 * <em>RMSE</em> node dialog.
 * 
 */
@Deprecated
public class RMSECalculatorNodeDialog extends DefaultNodeSettingsPane {

  /**
   * Dialog with selections for the real and the predicted value columns.
   */
  protected RMSECalculatorNodeDialog() {
    addDialogComponent(new DialogComponentColumnNameSelection(createSettingsRealColumn(), "Real value", 0,
        DoubleValue.class));
    addDialogComponent(new DialogComponentColumnNameSelection(createSettingsPredictedColumn(), "Predicted value", 0,
        DoubleValue.class));
  }

  /**
   * Each call returns a new model with no column selected, stored under the model's
   * predicted-column key.
   */
  static SettingsModelString createSettingsPredictedColumn() {
    return new SettingsModelString(RMSECalculatorNodeModel.CFGKEY_PREDICTED_COLUMN_NAME, null);
  }

  static SettingsModelString createSettingsRealColumn() {
    return new SettingsModelString(RMSECalculatorNodeModel.CFGKEY_REAL_COLUMN_NAME, null);
  }

}
