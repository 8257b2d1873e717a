package ws.alnodex.retrieval.wiki;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;

import ws.alnodex.helper.geo.GeoCoordinate;
import ws.alnodex.helper.geo.GeoUtils;
import ws.alnodex.helper.geo.ImmutableGeoCoordinate;

/**
 * A page of a MediaWiki dump: its id, namespace, title and markup, and what the markup tells: the
 * clean text, the redirect target, alternative titles (the bold terms of the lead), categories,
 * whether it is a disambiguation page, its internal links and the coordinate of its
 * <code>{{coord}}</code> template (the one displayed at the title, else the first).
 */
public final class WikiPage {

    private static final Pattern REDIRECT = Pattern.compile("(?i)^\\s*#REDIRECT\\s*:?\\s*\\[\\[([^\\]|#]+)");
    private static final Pattern CATEGORY = Pattern.compile("(?i)\\[\\[\\s*Category\\s*:\\s*([^\\]|]+)");
    private static final Pattern LINK = Pattern.compile("\\[\\[([^\\[\\]|]+)(?:\\|([^\\[\\]]*))?\\]\\]");
    private static final Pattern INNERMOST_LINK = Pattern.compile("\\[\\[([^\\[\\]]*)\\]\\]");
    private static final Pattern NON_ARTICLE = Pattern.compile("(?i)^\\s*(Category|File|Image|Media)\\s*:.*");
    private static final Pattern BOLD = Pattern.compile("'''(.+?)'''");
    private static final Pattern DISAMBIGUATION = Pattern
            .compile("(?i)\\{\\{\\s*(disambiguation|disambig|dab|Begriffsklärung)\\s*(\\||\\}\\})");
    private static final Pattern COORD = Pattern.compile("(?i)\\{\\{\\s*coord\\s*\\|([^{}]*)\\}\\}");

    private final int id;
    private final int namespaceId;
    private final String title;
    private final String markup;
    private final String redirectTitle;

    /**
     * @param id The page id.
     * @param namespaceId The namespace id (0: articles).
     * @param title The title.
     * @param markup The wiki markup of the latest revision.
     * @param redirectTitle The redirect target the dump names, or <code>null</code> to take it from
     *            the markup's <code>#REDIRECT [[...]]</code>.
     */
    public WikiPage(int id, int namespaceId, String title, String markup, String redirectTitle) {
        this.id = id;
        this.namespaceId = namespaceId;
        this.title = title;
        this.markup = markup != null ? markup : "";
        Matcher matcher = REDIRECT.matcher(this.markup);
        this.redirectTitle = redirectTitle != null ? redirectTitle : matcher.find() ? matcher.group(1).trim() : null;
    }

    /** @return The page id. */
    public int getId() {
        return id;
    }

    /** @return The namespace id. */
    public int getNamespaceId() {
        return namespaceId;
    }

    /** @return The title. */
    public String getTitle() {
        return title;
    }

    /** @return The wiki markup. */
    public String getMarkup() {
        return markup;
    }

    /** @return Whether the page redirects to another. */
    public boolean isRedirect() {
        return redirectTitle != null;
    }

    /** @return The title of the page redirected to, or <code>null</code>. */
    public String getRedirectTitle() {
        return redirectTitle;
    }

    /** @return The distinct bold terms of the lead section other than the title. */
    public List<String> getAlternativeTitles() {
        String lead = markup.split("(?m)^==", 2)[0];
        Set<String> titles = new LinkedHashSet<>();
        Matcher matcher = BOLD.matcher(lead);
        while (matcher.find()) {
            String bold = replaceLinks(matcher.group(1)).replace("''", "").trim();
            if (!bold.isEmpty() && !bold.equalsIgnoreCase(title)) {
                titles.add(bold);
            }
        }
        return new ArrayList<>(titles);
    }

    /** @return The names of the categories, without the namespace. */
    public List<String> getCategories() {
        List<String> categories = new ArrayList<>();
        Matcher matcher = CATEGORY.matcher(markup);
        while (matcher.find()) {
            categories.add(matcher.group(1).trim());
        }
        return categories;
    }

    /** @return Whether it is a disambiguation page (by its template or its title). */
    public boolean isDisambiguation() {
        return DISAMBIGUATION.matcher(markup).find() || title != null && title.endsWith("(disambiguation)");
    }

    /** @return The links to other pages (not to categories or files), in order. */
    public List<WikiLink> getLinks() {
        List<WikiLink> links = new ArrayList<>();
        Matcher matcher = LINK.matcher(markup.replaceAll("(?s)<!--.*?-->", ""));
        while (matcher.find()) {
            String target = matcher.group(1);
            String destination = target.replaceAll("#.*", "").replaceFirst("^\\s*:", "").trim();
            if (!destination.isEmpty() && !NON_ARTICLE.matcher(target).matches()) {
                String text = matcher.group(2) != null && !matcher.group(2).isBlank() ? matcher.group(2) : target;
                links.add(new WikiLink(destination, text.trim()));
            }
        }
        return links;
    }

    /** @return The coordinate, or <code>null</code> when the page has no valid coordinate template. */
    public GeoCoordinate getCoordinate() {
        GeoCoordinate first = null;
        Matcher matcher = COORD.matcher(markup);
        while (matcher.find()) {
            List<String> positional = new ArrayList<>();
            boolean atTitle = false;
            for (String param : matcher.group(1).split("\\|")) {
                if (!param.contains("=")) {
                    positional.add(param.trim());
                } else if (param.trim().matches("(?is)display\\s*=.*title.*")) {
                    atTitle = true;
                }
            }
            GeoCoordinate coordinate = parseCoordinate(positional);
            if (coordinate != null && atTitle) {
                return coordinate;
            }
            first = first != null ? first : coordinate;
        }
        return first;
    }

    /** Decimal "lat|lon", or degrees[|minutes[|seconds]]|N/S|degrees[|minutes[|seconds]]|E/W. */
    private static GeoCoordinate parseCoordinate(List<String> params) {
        try {
            int ns = indexOf(params, "N", "S", 0);
            double lat, lon;
            if (ns > 0) {
                int ew = indexOf(params, "E", "W", ns + 1);
                if (ew < 0) {
                    return null;
                }
                lat = degrees(params.subList(0, ns)) * (params.get(ns).equalsIgnoreCase("S") ? -1 : 1);
                lon = degrees(params.subList(ns + 1, ew)) * (params.get(ew).equalsIgnoreCase("W") ? -1 : 1);
            } else if (params.size() >= 2) {
                lat = Double.parseDouble(params.get(0));
                lon = Double.parseDouble(params.get(1));
            } else {
                return null;
            }
            return GeoUtils.isValidCoordinateRange(lat, lon) ? new ImmutableGeoCoordinate(lat, lon) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int indexOf(List<String> params, String a, String b, int from) {
        for (int i = from; i < params.size(); i++) {
            if (params.get(i).equalsIgnoreCase(a) || params.get(i).equalsIgnoreCase(b)) {
                return i;
            }
        }
        return -1;
    }

    private static double degrees(List<String> dms) {
        double degrees = 0;
        for (int i = 0; i < dms.size() && i < 3; i++) {
            degrees += Double.parseDouble(dms.get(i)) / Math.pow(60, i);
        }
        return degrees;
    }

    /**
     * @return The text without markup: no comments, references, templates, tables, categories, files
     *         or HTML tags; links and external links as their text; headings as lines; HTML entities
     *         decoded.
     */
    public String getCleanText() {
        String text = markup.replaceAll("(?s)<!--.*?-->", "");
        text = text.replaceAll("(?is)<ref[^>]*/>|<ref[^>]*>.*?</ref>", "");
        text = removeNested(text, "\\{\\{[^{}]*\\}\\}");
        text = removeNested(text, "(?s)\\{\\|((?!\\{\\|).)*?\\|\\}");
        text = replaceLinks(text);
        text = text.replaceAll("\\[(?:https?:)?//[^\\s\\]]+\\s*([^\\]]*)\\]", "$1");
        text = text.replaceAll("'{2,}", "").replaceAll("__[A-Z]+__", "");
        text = text.replaceAll("(?m)^=+\\s*(.*?)\\s*=+\\s*$", "$1");
        text = text.replaceAll("<[^>]+>", "").replaceAll("(?m)^[*#:;]+\\s*", "");
        text = StringEscapeUtils.unescapeHtml4(text).replace('\u00a0', ' ');
        text = text.replaceAll("(?m)^[ \\t]+|[ \\t]+$", "").replaceAll("\\n{3,}", "\n\n");
        return text.trim();
    }

    private static String removeNested(String text, String innermost) {
        String before;
        do {
            before = text;
            text = text.replaceAll(innermost, "");
        } while (!text.equals(before));
        return text;
    }

    /** Replaces links by their text (innermost first), dropping category and file links. */
    private static String replaceLinks(String text) {
        Matcher matcher = INNERMOST_LINK.matcher(text);
        while (matcher.find()) {
            text = matcher.replaceAll(link -> {
                String[] parts = link.group(1).split("\\|", -1);
                String shown = parts[parts.length - 1].isBlank() ? parts[0] : parts[parts.length - 1];
                return NON_ARTICLE.matcher(parts[0]).matches() ? "" : Matcher.quoteReplacement(shown.replaceFirst("^:", ""));
            });
            matcher = INNERMOST_LINK.matcher(text);
        }
        return text;
    }

    @Override
    public String toString() {
        return "WikiPage [id=" + id + ", namespaceId=" + namespaceId + ", title=" + title + "]";
    }
}
