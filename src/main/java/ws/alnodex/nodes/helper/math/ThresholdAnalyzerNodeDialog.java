/*
 * Dialog for choosing a two-valued string class column, which of its values is the positive class,
 * and a numeric probability column. The list of positive values is filled from the chosen column's
 * domain, so it needs the input spec, which is kept once loadAdditionalSettingsFrom receives it.
 * Change listeners on the class column and the class value refresh that list, and they may set the
 * probability column to a column whose name equals the positive value.
 */
package ws.alnodex.nodes.helper.math;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DoubleValue;
import org.knime.core.data.StringValue;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection;
import org.knime.core.node.defaultnodesettings.DialogComponentStringSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelString;
import org.knime.core.node.util.ColumnFilter;

/**
 * <p>
 * Standard dialog for Alnodex Threshold Analyzer nodes.
 * </p>
 * 
 */
public class ThresholdAnalyzerNodeDialog extends DefaultNodeSettingsPane {

    private static final NodeLogger logger = NodeLogger.getLogger(ThresholdAnalyzerNodeDialog.class);

    /**
     * Null until loadAdditionalSettingsFrom runs; the listener and updateProbabilitySelection
     * check for null before using it.
     */
    private DataTableSpec inSpec;

    private final DialogComponentStringSelection valueSelection;

    private final SettingsModelString settingsModelColumnName = createSettingsModelClassColumn();

    private final SettingsModelString settingsModelClassValue;

    private final SettingsModelString settingsModelProbabilityColumn;

    /**
     * Dialog with selections for the class column, the positive class value and the probability column.
     */
    protected ThresholdAnalyzerNodeDialog() {

        addDialogComponent(new DialogComponentColumnNameSelection(settingsModelColumnName, "Class column", 0,
                new ClassColumnFilter()));

        this.settingsModelClassValue = createSettingsModelClassValue();
        // The list starts with a single empty entry; the actual class values replace it once a
        // spec has been loaded.
        this.valueSelection = new DialogComponentStringSelection(settingsModelClassValue, "Positive class value",
                new String[] {""});
        addDialogComponent(valueSelection);

        this.settingsModelProbabilityColumn = createSettingsModelProbColumn();
        addDialogComponent(new DialogComponentColumnNameSelection(settingsModelProbabilityColumn,
                "Positive class probability", 0, DoubleValue.class));

        // Choosing another class column rebuilds the list of candidate positive values, but only
        // once a spec is known.
        settingsModelColumnName.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                if (inSpec != null) {
                    updateValueSelection();
                }
            }
        });

        // Changing the positive value can move the probability column; for example, the value
        // "yes" selects an input column named "yes" if one exists.
        settingsModelClassValue.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                updateProbabilitySelection();
            }
        });

    }

    /**
     * Each call returns a new model with no value, so different callers share only the key, not
     * the object.
     */
    static SettingsModelString createSettingsModelClassValue() {
        return new SettingsModelString("positiveClassValue", null);
    }

    static SettingsModelString createSettingsModelProbColumn() {
        return new SettingsModelString("probabilityColumn", null);
    }

    static SettingsModelString createSettingsModelClassColumn() {
        return new SettingsModelString("classColumn", null);
    }

    @Override
    public void loadAdditionalSettingsFrom(NodeSettingsRO settings, DataTableSpec[] specs)
            throws NotConfigurableException {
        super.loadAdditionalSettingsFrom(settings, specs);

        // Without an input spec the value list cannot be filled, so the dialog refuses to open.
        if (specs[0] == null) {
            throw new NotConfigurableException("Necessary DataTabelSpec for input is missing, cannot configure.");
        }

        this.inSpec = specs[0];

        // The value list is rebuilt from the stored spec, and the probability column is checked
        // again against the loaded class value.
        updateValueSelection();
        updateProbabilitySelection();
    }

    private void updateProbabilitySelection() {
        if (inSpec == null) {
            return;
        }

        String classValue = settingsModelClassValue.getStringValue();

        // List.contains uses equals, so the class value must match a column name exactly,
        // including letter case.
        if (Arrays.asList(inSpec.getColumnNames()).contains(classValue)) {
            logger.debug("auto-setting probability column to " + classValue);
            settingsModelProbabilityColumn.setStringValue(classValue);
        } else {
            logger.debug("no auto-setting for probability column (" + classValue + " not found as column)");
        }
    }

    private void updateValueSelection() {
        String selCol = settingsModelColumnName.getStringValue();
        int selIndex = inSpec.findColumnIndex(selCol);
        // Values come from the column's domain in the spec, not from the data, so only values
        // recorded in that domain are offered.
        Set<DataCell> values = inSpec.getColumnSpec(selIndex).getDomain().getValues();

        List<String> newItems = new ArrayList<String>();
        for (DataCell cell : values) {
            // The cast holds for columns that ClassColumnFilter admits, because it accepts only
            // String-compatible columns.
            newItems.add(((StringValue)cell).getStringValue());
        }

        valueSelection.replaceListItems(newItems, null);
    }

    /**
     * Column filter that only includes String columns with two different values.
     * 
     */
    private static final class ClassColumnFilter implements ColumnFilter {
        @Override
        public boolean includeColumn(DataColumnSpec colSpec) {

            if (colSpec.getType().isCompatible(StringValue.class)) {

                Set<DataCell> values = colSpec.getDomain().getValues();
                // A column with no domain values, or with one, three or more of them, is excluded;
                // a column holding "a", "b" and "c" is rejected.
                if (values != null && values.size() == 2) {
                    return true;
                }
            }

            return false;
        }

        @Override
        public String allFilteredMsg() {
            return "No suitable columns for class values found, required is a cell containing Strings with two different possible values.";
        }

    }

}
