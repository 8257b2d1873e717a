/* Stand-in for KNIME's API (org.knime.core.data.renderer.MultiLineStringValueRenderer): written from this project's callers. */
package org.knime.core.data.renderer;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.TableCellRenderer;

/** A renderer showing a value's string over several lines; subclasses override {@link #setValue(Object)}. */
public class MultiLineStringValueRenderer extends JTextArea implements DataValueRenderer, TableCellRenderer {

    private static final long serialVersionUID = 1L;

    private final String description;

    /** @param description what the renderer shows */
    public MultiLineStringValueRenderer(final String description) {
        this.description = description;
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, getFont().getSize()));
    }

    /** @param value the value to show (its string; nothing for null) */
    protected void setValue(final Object value) {
        setText(value == null ? "" : value.toString());
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public Component getRendererComponent(final Object value) {
        setValue(value);
        return this;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
        final boolean hasFocus, final int row, final int column) {
        return getRendererComponent(value);
    }
}
