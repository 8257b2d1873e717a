package ws.alnodex.retrieval.feeds.discovery;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import ws.alnodex.retrieval.feeds.discovery.DiscoveredFeed.FeedType;

/**
 * Finds the feeds an HTML page announces with
 * <code>&lt;link rel="alternate" type="application/rss+xml|application/atom+xml" href="..."&gt;</code>.
 */
public final class FeedDiscovery {

    private FeedDiscovery() {
    }

    /**
     * @param document The page as a DOM document (element and attribute names are compared without
     *            namespace and case); relative links are resolved against its <code>&lt;base href&gt;</code>, else its
     *            document URI.
     * @return The feeds, in document order, each URL once.
     */
    public static List<DiscoveredFeed> discoverFeeds(Document document) {
        List<Element> links = new ArrayList<>();
        String base = document.getDocumentURI();
        NodeList elements = document.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            String name = element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
            if (name.equalsIgnoreCase("base") && !attribute(element, "href").isBlank()) {
                base = resolve(base, attribute(element, "href").trim());
            } else if (name.equalsIgnoreCase("link")) {
                links.add(element);
            }
        }
        List<DiscoveredFeed> feeds = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (Element link : links) {
            Set<String> rels = Set.of(attribute(link, "rel").toLowerCase(Locale.ROOT).trim().split("\\s+"));
            String type = attribute(link, "type").toLowerCase(Locale.ROOT).trim();
            String href = attribute(link, "href").trim();
            FeedType feedType = type.equals("application/rss+xml") ? FeedType.RSS
                    : type.equals("application/atom+xml") ? FeedType.ATOM : null;
            if (!rels.contains("alternate") || feedType == null || href.isEmpty()) {
                continue;
            }
            String url = resolve(base, href);
            if (seen.add(url)) {
                String title = attribute(link, "title").trim();
                feeds.add(new DiscoveredFeed(url, feedType, title.isEmpty() ? null : title));
            }
        }
        return feeds;
    }

    /** @return The value of the attribute, its name compared without case ("" when absent). */
    private static String attribute(Element element, String name) {
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            if (attributes.item(i).getNodeName().equalsIgnoreCase(name)) {
                return attributes.item(i).getNodeValue();
            }
        }
        return "";
    }

    /** @return The link resolved against the base, or the link as it is when that fails. */
    private static String resolve(String base, String link) {
        try {
            return base != null ? URI.create(base).resolve(link).toString() : link;
        } catch (IllegalArgumentException e) {
            return link;
        }
    }
}
