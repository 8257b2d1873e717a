package ws.alnodex.retrieval.search;

import ws.alnodex.helper.constants.Language;

/**
 * A search query: its text, the number of results wanted and the language of the results
 * (<code>null</code>: any). Created with a {@link Builder}.
 */
public final class MultifacetQuery {

    private final String text;
    private final int resultCount;
    private final Language language;

    private MultifacetQuery(Builder builder) {
        this.text = builder.text;
        this.resultCount = builder.resultCount;
        this.language = builder.language;
    }

    public String getText() {
        return text;
    }

    public int getResultCount() {
        return resultCount;
    }

    public Language getLanguage() {
        return language;
    }

    @Override
    public String toString() {
        return "MultifacetQuery[" + text + ", " + resultCount + ", " + language + "]";
    }

    /**
     * Builds a {@link MultifacetQuery}; by default ten results in any language.
     */
    public static final class Builder {

        private String text;
        private int resultCount = 10;
        private Language language;

        /** @param text The query text. */
        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        /** @param resultCount The number of results wanted. */
        public Builder setResultCount(int resultCount) {
            this.resultCount = resultCount;
            return this;
        }

        /** @param language The language of the results, <code>null</code> for any. */
        public Builder setLanguage(Language language) {
            this.language = language;
            return this;
        }

        /** @return The query. */
        public MultifacetQuery create() {
            return new MultifacetQuery(this);
        }

    }

}
