/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.DialogComponentString): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import java.util.Objects;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.knime.core.node.InvalidSettingsException;

/** A label and a text field (child 0 and 1 of the panel) bound to a string setting. */
public class DialogComponentString extends DialogComponent {

    private static final int DEFAULT_COLUMNS = 15;

    private final SettingsModelString model;

    private final String label;

    private final boolean disallowEmpty;

    private final JTextField field;

    /**
     * @param model the setting
     * @param label the label text
     */
    public DialogComponentString(final SettingsModelString model, final String label) {
        this(model, label, false, DEFAULT_COLUMNS);
    }

    /**
     * @param model the setting
     * @param label the label text
     * @param disallowEmpty whether an empty value is refused on save
     * @param compWidth the field width in characters
     */
    public DialogComponentString(final SettingsModelString model, final String label, final boolean disallowEmpty,
        final int compWidth) {
        super(model);
        this.model = model;
        this.label = label;
        this.disallowEmpty = disallowEmpty;
        field = new JTextField(compWidth);
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                changed();
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                changed();
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                changed();
            }
        });
        getComponentPanel().add(new JLabel(label));
        getComponentPanel().add(field);
        updateComponentFromModel();
    }

    private void changed() {
        updateModel(() -> model.setStringValue(field.getText()));
    }

    @Override
    protected void updateComponent() {
        String value = model.getStringValue() == null ? "" : model.getStringValue();
        if (!Objects.equals(field.getText(), value)) {
            field.setText(value);
        }
        field.setEnabled(model.isEnabled());
    }

    @Override
    protected void validateBeforeSave() throws InvalidSettingsException {
        String value = model.getStringValue();
        if (disallowEmpty && model.isEnabled() && (value == null || value.trim().isEmpty())) {
            throw new InvalidSettingsException("Please enter a value for \"" + label + "\".");
        }
    }
}
