/*
 * A deprecated renderer that shows an HTTP result as its toString text, created by the nested
 * factory under a fixed description. Values that are not HttpResultValue go to the default
 * renderer unchanged.
 */
package ws.alnodex.nodes.retrieval;

import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.renderer.AbstractDataValueRendererFactory;
import org.knime.core.data.renderer.DataValueRenderer;
import org.knime.core.data.renderer.DefaultDataValueRenderer;

/**
 * @deprecated Just shows the String representation of the {@link HttpResultValue}. Use {@link HttpResultValueRenderer2} instead.
 */
@Deprecated
public final class HttpResultValueRenderer extends DefaultDataValueRenderer {

    public static final class Factory extends AbstractDataValueRendererFactory {

        @Override
        public String getDescription() {
            return DESCRIPTION;
        }

        @Override
        public DataValueRenderer createRenderer(DataColumnSpec colSpec) {
            return new HttpResultValueRenderer(DESCRIPTION);
        }

    }

    private static final long serialVersionUID = 1L;

    /**
     * One constant serves as both the factory's description and the renderer's, so the two always
     * match.
     */
    private static final String DESCRIPTION = "Http Result summary";

    HttpResultValueRenderer(final String description) {
        super(description);
    }

    @Override
    protected void setValue(final Object value) {
        // Only HttpResultValue cells are turned into text here. Anything else, null included,
        // falls through to the superclass as it is.
        if (value instanceof HttpResultValue) {
            HttpResultValue httpResultValue = (HttpResultValue)value;
            super.setValue(httpResultValue.toString());
        } else {
            super.setValue(value);
        }
    }
}
