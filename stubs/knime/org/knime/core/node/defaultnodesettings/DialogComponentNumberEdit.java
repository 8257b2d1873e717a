/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.DialogComponentNumberEdit): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.knime.core.node.InvalidSettingsException;

/**
 * A label and a text field bound to an int or double setting; valid input within the bounds is
 * written to the setting, other input is refused on save.
 */
public class DialogComponentNumberEdit extends DialogComponent {

    private final SettingsModelNumber model;

    private final String label;

    private final JTextField field;

    /**
     * @param model the setting
     * @param label the label text
     * @param compWidth the field width in characters
     */
    public DialogComponentNumberEdit(final SettingsModelNumber model, final String label, final int compWidth) {
        super(model);
        this.model = model;
        this.label = label;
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

    private Number parse() {
        try {
            Number n = model.isIntegral() ? (Number)Integer.valueOf(field.getText().trim())
                : (Number)Double.valueOf(field.getText().trim());
            double d = n.doubleValue();
            return d >= model.getMinimum().doubleValue() && d <= model.getMaximum().doubleValue() ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void changed() {
        Number n = parse();
        if (n != null) {
            updateModel(() -> model.setNumber(n));
        }
    }

    @Override
    protected void updateComponent() {
        if (!model.getNumber().equals(parse())) {
            field.setText(model.getNumber().toString());
        }
        field.setEnabled(model.isEnabled());
    }

    @Override
    protected void validateBeforeSave() throws InvalidSettingsException {
        if (model.isEnabled() && parse() == null) {
            throw new InvalidSettingsException("Please enter a" + (model.isIntegral() ? "n integer" : " number")
                + " in [" + model.getMinimum() + ", " + model.getMaximum() + "] for \"" + label + "\".");
        }
    }
}
