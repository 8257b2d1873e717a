/* Stand-in for KNIME's API (org.knime.core.data.renderer.AbstractDataValueRendererFactory): written from this project's callers. */
package org.knime.core.data.renderer;

import org.knime.core.data.DataColumnSpec;

/** Creates renderers for the columns of a value kind; registered in plugin.xml. */
public abstract class AbstractDataValueRendererFactory {

    /** @return what the created renderers show */
    public abstract String getDescription();

    /**
     * @param colSpec the column to render
     * @return a new renderer
     */
    public abstract DataValueRenderer createRenderer(DataColumnSpec colSpec);
}
