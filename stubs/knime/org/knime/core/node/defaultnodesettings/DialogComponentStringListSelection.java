/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.DialogComponentStringListSelection): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.knime.core.node.InvalidSettingsException;

/** A label and a multi-selection list of strings bound to a string array setting. */
public class DialogComponentStringListSelection extends DialogComponent {

    private final SettingsModelStringArray model;

    private final String label;

    private final boolean required;

    private final List<String> items;

    private final JList<String> list;

    /**
     * @param model the setting
     * @param label the label text
     * @param items the items
     * @param required whether at least one item must be selected on save
     * @param visibleRowCount the rows shown without scrolling, -1 for all
     */
    public DialogComponentStringListSelection(final SettingsModelStringArray model, final String label,
        final Collection<String> items, final boolean required, final int visibleRowCount) {
        super(model);
        this.model = model;
        this.label = label;
        this.required = required;
        this.items = new ArrayList<>(items);
        list = new JList<>(this.items.toArray(String[]::new));
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list.setVisibleRowCount(visibleRowCount < 0 ? Math.max(1, this.items.size()) : visibleRowCount);
        list.addListSelectionListener(e -> updateModel(
            () -> model.setStringArrayValue(list.getSelectedValuesList().toArray(String[]::new))));
        getComponentPanel().add(new JLabel(label));
        getComponentPanel().add(new JScrollPane(list));
        updateComponentFromModel();
    }

    @Override
    protected void updateComponent() {
        String[] values = model.getStringArrayValue();
        List<String> selected = values == null ? List.of() : Arrays.asList(values);
        int[] indices = new int[items.size()];
        int n = 0;
        for (int i = 0; i < items.size(); i++) {
            if (selected.contains(items.get(i))) {
                indices[n++] = i;
            }
        }
        list.setSelectedIndices(Arrays.copyOf(indices, n));
        list.setEnabled(model.isEnabled());
    }

    @Override
    protected void validateBeforeSave() throws InvalidSettingsException {
        String[] values = model.getStringArrayValue();
        if (required && model.isEnabled() && (values == null || values.length == 0)) {
            throw new InvalidSettingsException("Please select at least one item of \"" + label + "\".");
        }
    }
}
