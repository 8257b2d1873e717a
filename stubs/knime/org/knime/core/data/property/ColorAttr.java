/* Stand-in for KNIME's API (org.knime.core.data.property.ColorAttr): written from this project's callers. */
package org.knime.core.data.property;

import java.awt.Color;

/**
 * The colour a row is drawn with in views.
 */
public final class ColorAttr {

    /** The colour of rows that no colour model colours. */
    public static final ColorAttr DEFAULT = new ColorAttr(Color.DARK_GRAY);

    private final Color color;

    private ColorAttr(final Color color) {
        this.color = color;
    }

    /** @return the colour */
    public Color getColor() {
        return color;
    }
}
