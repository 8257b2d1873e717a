/* Stand-in for KNIME's API: the dialog of GenericDistanceNodeFactory's node, written from this project's callers. */
package org.knime.distance.category;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.defaultnodesettings.SettingsModelStringArray;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.util.ColumnFilter;
import org.knime.core.node.util.ColumnSelectionComboxBox;

/** Selects the measured column and shows the measure's own panel. */
final class GenericDistanceNodeDialog extends NodeDialogPane {

    private final SettingsModelStringArray columns = GenericDistanceNodeModel.createColumnsModel();

    private final ColumnSelectionComboxBox columnBox;

    private final DistanceCategorySubPanel<?> subPanel;

    GenericDistanceNodeDialog(final String factoryId) {
        DistanceCategoryFactory<?> factory;
        try {
            factory = DistanceCategoryFactory.forId(factoryId);
        } catch (InvalidSettingsException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        columnBox = new ColumnSelectionComboxBox(BorderFactory.createTitledBorder("Column"), new ColumnFilter() {
            @Override
            public boolean includeColumn(final DataColumnSpec colSpec) {
                return factory.isCompatible(colSpec);
            }

            @Override
            public String allFilteredMsg() {
                return "No column the distance measure can read.";
            }
        }, false);
        subPanel = factory.createComponent();
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(columnBox, BorderLayout.NORTH);
        panel.add(subPanel, BorderLayout.CENTER);
        addTab("Options", panel);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
        throws NotConfigurableException {
        try {
            columns.loadSettingsFrom(settings);
        } catch (InvalidSettingsException e) {
            columns.setStringArrayValue(new String[0]);
        }
        String[] selected = columns.getStringArrayValue();
        columnBox.update((DataTableSpec)specs[0], selected.length > 0 ? selected[0] : null);
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        String column = columnBox.getSelectedColumn();
        // the measure's configuration decides whether it can read this column
        subPanel.createConfiguration().clone(column);
        columns.setStringArrayValue(new String[] {column});
        columns.saveSettingsTo(settings);
    }
}
