/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.DialogComponentLabel): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import javax.swing.JLabel;

/** A text label without a setting. */
public class DialogComponentLabel extends DialogComponent {

    private final JLabel label;

    /** @param text the label text */
    public DialogComponentLabel(final String text) {
        super(null);
        label = new JLabel(text);
        getComponentPanel().add(label);
    }

    /** @param text the new label text */
    public void setText(final String text) {
        label.setText(text);
    }

    @Override
    protected void updateComponent() {
        // no setting to show
    }
}
