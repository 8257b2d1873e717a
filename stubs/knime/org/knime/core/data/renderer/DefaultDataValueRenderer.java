/* Stand-in for KNIME's API (org.knime.core.data.renderer.DefaultDataValueRenderer): written from this project's callers. */
package org.knime.core.data.renderer;

import java.awt.Component;

import javax.swing.table.DefaultTableCellRenderer;

/** A renderer showing a value's string in a label; subclasses override {@link #setValue(Object)}. */
public class DefaultDataValueRenderer extends DefaultTableCellRenderer implements DataValueRenderer {

    private static final long serialVersionUID = 1L;

    private final String description;

    /** @param description what the renderer shows */
    public DefaultDataValueRenderer(final String description) {
        this.description = description;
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
}
