/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.DialogComponentNumber): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import java.text.ParseException;

import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.knime.core.node.InvalidSettingsException;

/** A label and a spinner bound to an int or double setting, limited to the setting's bounds. */
public class DialogComponentNumber extends DialogComponent {

    private static final int DEFAULT_COLUMNS = 6;

    private final SettingsModelNumber model;

    private final String label;

    private final JSpinner spinner;

    /**
     * @param model the setting
     * @param label the label text
     * @param stepSize the spinner step
     */
    public DialogComponentNumber(final SettingsModelNumber model, final String label, final Number stepSize) {
        this(model, label, stepSize, DEFAULT_COLUMNS);
    }

    /**
     * @param model the setting
     * @param label the label text
     * @param stepSize the spinner step
     * @param compWidth the spinner width in characters
     */
    public DialogComponentNumber(final SettingsModelNumber model, final String label, final Number stepSize,
        final int compWidth) {
        super(model);
        this.model = model;
        this.label = label;
        SpinnerNumberModel spinnerModel = model.isIntegral()
            ? new SpinnerNumberModel(model.getNumber().intValue(), model.getMinimum().intValue(),
                model.getMaximum().intValue(), stepSize.intValue())
            : new SpinnerNumberModel(model.getNumber().doubleValue(), model.getMinimum().doubleValue(),
                model.getMaximum().doubleValue(), stepSize.doubleValue());
        spinner = new JSpinner(spinnerModel);
        ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setColumns(compWidth);
        spinner.addChangeListener(e -> updateModel(() -> model.setNumber((Number)spinner.getValue())));
        getComponentPanel().add(new JLabel(label));
        getComponentPanel().add(spinner);
        updateComponentFromModel();
    }

    @Override
    protected void updateComponent() {
        if (!model.getNumber().equals(spinner.getValue())) {
            spinner.setValue(model.getNumber());
        }
        spinner.setEnabled(model.isEnabled());
    }

    @Override
    protected void validateBeforeSave() throws InvalidSettingsException {
        try {
            spinner.commitEdit();
        } catch (ParseException e) {
            throw new InvalidSettingsException("Please enter a number in [" + model.getMinimum() + ", "
                + model.getMaximum() + "] for \"" + label + "\".", e);
        }
    }
}
