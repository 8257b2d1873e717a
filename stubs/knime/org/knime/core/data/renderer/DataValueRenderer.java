/* Stand-in for KNIME's API (org.knime.core.data.renderer.DataValueRenderer): written from this project's callers. */
package org.knime.core.data.renderer;

import java.awt.Component;

/** Shows a cell's value in a table or list. */
public interface DataValueRenderer {

    /** @return what the renderer shows, for users choosing one */
    String getDescription();

    /**
     * @param value a cell
     * @return the component showing it
     */
    Component getRendererComponent(Object value);
}
