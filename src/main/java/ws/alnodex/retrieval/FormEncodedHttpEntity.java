package ws.alnodex.retrieval;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.StringJoiner;

/**
 * A form, <code>application/x-www-form-urlencoded</code>: <code>key=value</code> pairs,
 * URL-encoded in UTF-8 and joined by <code>&amp;</code>.
 */
public final class FormEncodedHttpEntity extends StringHttpEntity {

    /** The content type of form entities. */
    public static final String CONTENT_TYPE = "application/x-www-form-urlencoded";

    private FormEncodedHttpEntity(String content) {
        super(content, CONTENT_TYPE);
    }

    /**
     * Collects the pairs of a form in order.
     */
    public static final class Builder {

        private final StringJoiner data = new StringJoiner("&");

        /**
         * @param key The field name.
         * @param value The field value.
         * @return This builder.
         */
        public Builder addData(String key, String value) {
            data.add(URLEncoder.encode(key, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8));
            return this;
        }

        /** @return The entity of the pairs added so far. */
        public FormEncodedHttpEntity create() {
            return new FormEncodedHttpEntity(data.toString());
        }
    }
}
