/*
 * Renders an HTTP result as multi-line text: the status code, the redirect locations, a separator,
 * one line per header with its values joined by "; ", another separator and then the body string.
 * The two factories offer a version truncated to 1000 characters and a full version, and they
 * differ only in the length limit they pass.
 */
package ws.alnodex.nodes.retrieval;

import java.util.List;
import java.util.Map;

import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.renderer.AbstractDataValueRendererFactory;
import org.knime.core.data.renderer.DataValueRenderer;
import org.knime.core.data.renderer.MultiLineStringValueRenderer;

import ws.alnodex.retrieval.HttpResult;

public final class HttpResultValueRenderer2 extends MultiLineStringValueRenderer {

    public static final class Factory extends AbstractDataValueRendererFactory {

        @Override
        public String getDescription() {
            return "HTTP Result (first 1000 characters)";
        }

        @Override
        public DataValueRenderer createRenderer(DataColumnSpec colSpec) {
            return new HttpResultValueRenderer2(getDescription(), 1000);
        }

    }

    public static final class FactoryFull extends AbstractDataValueRendererFactory {

        @Override
        public String getDescription() {
            return "HTTP Result (full)";
        }

        @Override
        public DataValueRenderer createRenderer(DataColumnSpec colSpec) {
            // A limit of -1 turns truncation off, because setValue cuts only when the limit is
            // positive.
            return new HttpResultValueRenderer2(getDescription(), -1);
        }

    }

    private static final long serialVersionUID = 1L;

    /**
     * Replaces 80 NUL characters with dashes, giving a separator line of 80 '-' characters.
     */
    private static final String SEPARATOR = new String(new char[80]).replace("\0", "-");

    private final int lengthLimit;

    private HttpResultValueRenderer2(String description, int lengthLimit) {
        super(description);
        this.lengthLimit = lengthLimit;
    }

    @Override
    protected void setValue(final Object value) {
        if (value instanceof HttpResultValue) {
            HttpResultValue httpResultValue = (HttpResultValue)value;
            HttpResult httpResult = httpResultValue.getHttpResult();
            StringBuilder builder = new StringBuilder();

            builder.append("Status: ").append(httpResult.getStatusCode()).append('\n');

            builder.append("Locations:").append('\n');
            for (String location : httpResult.getLocations()) {
                builder.append(location).append('\n');
            }
            
            builder.append(SEPARATOR).append('\n');
            for (Map.Entry<String, List<String>> entry : httpResult.getHeaders().entrySet()) {
                builder.append(entry.getKey()).append(": ");
                boolean first = true;
                // The first flag puts "; " only between values, so the values a and b render as
                // "a; b".
                for (String headerValue : entry.getValue()) {
                    if (first) {
                        first = false;
                    } else {
                        builder.append("; ");
                    }
                    builder.append(headerValue);
                }
                builder.append('\n');
            }
            builder.append(SEPARATOR).append('\n');
            builder.append(httpResult.getStringContent());

            // The limit applies to the whole built text, status and headers included, not just the
            // body. Example: 1200 characters are cut to 1000, then " […]" is appended, giving 1004
            // characters.
            if (lengthLimit > 0 && builder.length() > lengthLimit) {
                builder.setLength(lengthLimit);
                builder.append(" [\u2026]");
            }

            super.setValue(builder.toString());
        } else {
            super.setValue(value);
        }
    }
}
