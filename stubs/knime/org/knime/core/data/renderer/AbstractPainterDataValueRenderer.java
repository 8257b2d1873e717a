/* Stand-in for KNIME's API (org.knime.core.data.renderer.AbstractPainterDataValueRenderer): written from this project's callers. */
package org.knime.core.data.renderer;

import javax.swing.JComponent;

/**
 * A renderer of cell values that paints them itself: {@link #setValue(Object)} takes the value,
 * then the component paints it.
 */
public abstract class AbstractPainterDataValueRenderer extends JComponent {

    private static final long serialVersionUID = 1L;

    /** @param value the value to paint next */
    protected abstract void setValue(Object value);

    /** @return the renderer's name as views list it */
    public abstract String getDescription();

}
