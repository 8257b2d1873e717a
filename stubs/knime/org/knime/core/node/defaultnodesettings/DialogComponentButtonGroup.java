/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.DialogComponentButtonGroup): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A titled group of radio buttons bound to a string setting; each button's text is the value it
 * stands for. A value matching no button selects the first one.
 */
public class DialogComponentButtonGroup extends DialogComponent {

    private final SettingsModelString model;

    private final List<JRadioButton> buttons = new ArrayList<>();

    /**
     * @param model the setting
     * @param vertical whether the buttons are stacked (else side by side)
     * @param label the group title, may be null
     * @param elements the values, one button each
     */
    public DialogComponentButtonGroup(final SettingsModelString model, final boolean vertical, final String label,
        final String... elements) {
        super(model);
        this.model = model;
        JPanel group = new JPanel(vertical ? new GridLayout(0, 1) : new GridLayout(1, 0));
        if (label != null) {
            group.setBorder(BorderFactory.createTitledBorder(label));
        }
        ButtonGroup buttonGroup = new ButtonGroup();
        for (String element : elements) {
            JRadioButton button = new JRadioButton(element);
            button.setActionCommand(element);
            button.addActionListener(e -> updateModel(() -> model.setStringValue(element)));
            buttonGroup.add(button);
            buttons.add(button);
            group.add(button);
        }
        getComponentPanel().add(group);
        updateComponentFromModel();
    }

    @Override
    protected void updateComponent() {
        JRadioButton selected = buttons.stream()
            .filter(b -> b.getActionCommand().equals(model.getStringValue())).findFirst()
            .orElse(buttons.isEmpty() ? null : buttons.get(0));
        if (selected != null) {
            selected.setSelected(true);
            model.setStringValue(selected.getActionCommand());
        }
        buttons.forEach(b -> b.setEnabled(model.isEnabled()));
    }
}
