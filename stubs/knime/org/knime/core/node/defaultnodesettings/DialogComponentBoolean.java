/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.DialogComponentBoolean): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import javax.swing.JCheckBox;

/** A check box bound to a boolean setting. */
public class DialogComponentBoolean extends DialogComponent {

    private final SettingsModelBoolean model;

    private final JCheckBox checkBox;

    /**
     * @param model the setting
     * @param label the check box text
     */
    public DialogComponentBoolean(final SettingsModelBoolean model, final String label) {
        super(model);
        this.model = model;
        checkBox = new JCheckBox(label);
        checkBox.addItemListener(e -> updateModel(() -> model.setBooleanValue(checkBox.isSelected())));
        getComponentPanel().add(checkBox);
        updateComponentFromModel();
    }

    @Override
    protected void updateComponent() {
        checkBox.setSelected(model.getBooleanValue());
        checkBox.setEnabled(model.isEnabled());
    }
}
