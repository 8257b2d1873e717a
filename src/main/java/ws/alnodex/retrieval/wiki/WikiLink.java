package ws.alnodex.retrieval.wiki;

/**
 * An internal link of a wiki page: the title of the page it leads to and the text shown.
 */
public final class WikiLink {

    private final String destination;
    private final String text;

    /**
     * @param destination The linked page's title (without a section).
     * @param text The text shown for the link.
     */
    public WikiLink(String destination, String text) {
        this.destination = destination;
        this.text = text;
    }

    /** @return The linked page's title. */
    public String getDestination() {
        return destination;
    }

    /** @return The text shown. */
    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return "[[" + destination + "|" + text + "]]";
    }
}
