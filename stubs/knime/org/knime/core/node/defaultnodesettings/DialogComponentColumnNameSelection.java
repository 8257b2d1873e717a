/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.DialogComponentColumnNameSelection): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import java.util.Objects;

import javax.swing.JLabel;

import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataValue;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.util.ColumnFilter;
import org.knime.core.node.util.ColumnSelectionComboxBox;
import org.knime.core.node.util.DataValueColumnFilter;

/**
 * A label and a box of the columns of one input table that pass a filter (by default: whose type
 * is compatible with one of the given value classes), bound to a string setting holding the
 * column name. With a "none" entry, choosing it sets the setting to null.
 */
public class DialogComponentColumnNameSelection extends DialogComponent {

    private final SettingsModelString model;

    private final int specIndex;

    private final boolean isRequired;

    private final ColumnSelectionComboxBox box;

    private DataTableSpec spec;

    /**
     * A required selection without "none" entry.
     *
     * @param model the setting
     * @param label the label text
     * @param specIndex the input port whose columns are offered
     * @param classFilter the value classes a column must be compatible with (one suffices)
     */
    @SafeVarargs
    public DialogComponentColumnNameSelection(final SettingsModelString model, final String label,
        final int specIndex, final Class<? extends DataValue>... classFilter) {
        this(model, label, specIndex, true, false, classFilter);
    }

    /**
     * @param model the setting
     * @param label the label text
     * @param specIndex the input port whose columns are offered
     * @param isRequired whether the dialog refuses to open without that input's spec
     * @param addNoneCol whether a "none" entry heads the list
     * @param classFilter the value classes a column must be compatible with (one suffices)
     */
    @SafeVarargs
    public DialogComponentColumnNameSelection(final SettingsModelString model, final String label,
        final int specIndex, final boolean isRequired, final boolean addNoneCol,
        final Class<? extends DataValue>... classFilter) {
        this(model, label, specIndex, isRequired, addNoneCol, new DataValueColumnFilter(classFilter));
    }

    /**
     * A required selection without "none" entry.
     *
     * @param model the setting
     * @param label the label text
     * @param specIndex the input port whose columns are offered
     * @param columnFilter decides which columns are offered
     */
    public DialogComponentColumnNameSelection(final SettingsModelString model, final String label,
        final int specIndex, final ColumnFilter columnFilter) {
        this(model, label, specIndex, true, false, columnFilter);
    }

    private DialogComponentColumnNameSelection(final SettingsModelString model, final String label,
        final int specIndex, final boolean isRequired, final boolean addNoneCol, final ColumnFilter columnFilter) {
        super(model);
        this.model = model;
        this.specIndex = specIndex;
        this.isRequired = isRequired;
        box = new ColumnSelectionComboxBox(null, columnFilter, addNoneCol);
        box.addActionListener(e -> updateModel(() -> model.setStringValue(box.getSelectedColumn())));
        getComponentPanel().add(new JLabel(label));
        getComponentPanel().add(box);
        updateComponentFromModel();
    }

    /**
     * Replaces the filter; if a spec is loaded, the list is refilled at once.
     *
     * @param columnFilter decides which columns are offered
     * @throws NotConfigurableException if no column of the loaded spec passes the new filter
     */
    public void setColumnFilter(final ColumnFilter columnFilter) throws NotConfigurableException {
        box.setColumnFilter(columnFilter);
        if (spec != null) {
            refill();
        }
    }

    /** Fills the box from the spec (selecting the setting's column if offered), then syncs the setting. */
    private void refill() throws NotConfigurableException {
        NotConfigurableException[] failure = new NotConfigurableException[1];
        updateModel(() -> {
            try {
                box.update(spec, model.getStringValue());
            } catch (NotConfigurableException e) {
                failure[0] = e;
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        updateComponentFromModel();
    }

    @Override
    protected void loadSpecs(final PortObjectSpec[] specs) throws NotConfigurableException {
        spec = specIndex < specs.length && specs[specIndex] instanceof DataTableSpec tableSpec ? tableSpec : null;
        if (spec == null && isRequired) {
            throw new NotConfigurableException("No input table available at port " + specIndex + ".");
        }
        refill();
    }

    @Override
    protected void updateComponent() {
        if (spec != null) {
            String shown = box.getSelectedColumn();
            if (!Objects.equals(shown, model.getStringValue())) {
                try {
                    box.update(spec, model.getStringValue());
                } catch (NotConfigurableException e) {
                    // the list did not change since it was last filled
                }
                // a column that is not offered is replaced by the box's choice
                model.setStringValue(box.getSelectedColumn());
            }
        }
        box.setEnabled(model.isEnabled());
    }
}
