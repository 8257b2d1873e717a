/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.DialogComponentButton): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import java.awt.event.ActionListener;

import javax.swing.JButton;

/** A button (child 0 of the panel) without a setting. */
public class DialogComponentButton extends DialogComponent {

    private final JButton button;

    /** @param label the button text */
    public DialogComponentButton(final String label) {
        super(null);
        button = new JButton(label);
        getComponentPanel().add(button);
    }

    /** @param listener notified when the button is pressed */
    public void addActionListener(final ActionListener listener) {
        button.addActionListener(listener);
    }

    @Override
    protected void updateComponent() {
        // no setting to show
    }
}
