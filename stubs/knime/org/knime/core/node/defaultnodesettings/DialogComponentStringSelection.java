/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.DialogComponentStringSelection): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/**
 * A label and a combo box of strings bound to a string setting. A value not in the list is
 * replaced by the first item, unless the box is editable (then any text is a value).
 */
public class DialogComponentStringSelection extends DialogComponent {

    private final SettingsModelString model;

    private final JComboBox<String> comboBox = new JComboBox<>();

    /**
     * @param model the setting
     * @param label the label text
     * @param list the items
     */
    public DialogComponentStringSelection(final SettingsModelString model, final String label, final String... list) {
        this(model, label, Arrays.asList(list), false);
    }

    /**
     * @param model the setting
     * @param label the label text
     * @param list the items
     */
    public DialogComponentStringSelection(final SettingsModelString model, final String label,
        final Collection<String> list) {
        this(model, label, list, false);
    }

    /**
     * @param model the setting
     * @param label the label text
     * @param list the items
     * @param editable whether other text can be typed in
     */
    public DialogComponentStringSelection(final SettingsModelString model, final String label,
        final Collection<String> list, final boolean editable) {
        super(model);
        this.model = model;
        list.forEach(comboBox::addItem);
        comboBox.setEditable(editable);
        comboBox.addActionListener(e -> updateModel(() -> model.setStringValue((String)comboBox.getSelectedItem())));
        if (editable) {
            JTextComponent editor = (JTextComponent)comboBox.getEditor().getEditorComponent();
            editor.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(final DocumentEvent e) {
                    updateModel(() -> model.setStringValue(editor.getText()));
                }

                @Override
                public void removeUpdate(final DocumentEvent e) {
                    updateModel(() -> model.setStringValue(editor.getText()));
                }

                @Override
                public void changedUpdate(final DocumentEvent e) {
                    // attribute changes only
                }
            });
        }
        getComponentPanel().add(new JLabel(label));
        getComponentPanel().add(comboBox);
        updateComponentFromModel();
    }

    private boolean contains(final String item) {
        for (int i = 0; i < comboBox.getItemCount(); i++) {
            if (comboBox.getItemAt(i).equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the items.
     *
     * @param newItems the new items
     * @param select the item to select; if null, the current value stays selected when it is an
     *            item
     */
    public void replaceListItems(final Collection<String> newItems, final String select) {
        String value = select != null ? select : model.getStringValue();
        updateModel(() -> {
            comboBox.removeAllItems();
            newItems.forEach(comboBox::addItem);
        });
        model.setStringValue(value);
        updateComponentFromModel();
    }

    @Override
    protected void updateComponent() {
        String value = model.getStringValue();
        if (!comboBox.isEditable() && !contains(value) && comboBox.getItemCount() > 0) {
            value = comboBox.getItemAt(0);
            model.setStringValue(value);
        }
        if (!Objects.equals(comboBox.getSelectedItem(), value)) {
            comboBox.setSelectedItem(value);
        }
        comboBox.setEnabled(model.isEnabled());
    }
}
