/* Part of the web API stand-in: the search APIs of Flickr, Google Custom Search, Wikipedia and YouTube, answering from documents.tsv. */
package webapis;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

/**
 * Finds the documents that contain every word of the query (ignoring case) in their title, summary
 * or tags, in the file's order, and answers in the API's JSON shape.
 */
abstract class Search extends WebApis.JsonApi {

    /** A line of documents.tsv. */
    record Doc(String kind, String lang, String title, String summary, String url, String published, List<String> tags,
            String lat, String lon, String media, String width, String height, String duration) {

        String id() {
            String[] parts = url.split("[/=]");
            return parts[parts.length - 1];
        }

        Long epochSeconds() {
            return published.isEmpty() ? null : Instant.parse(published).getEpochSecond();
        }
    }

    static List<String> words(String text) {
        return Arrays.stream(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty()).toList();
    }

    /** @return All documents. */
    static List<Doc> docs() throws IOException {
        List<Doc> docs = new ArrayList<>();
        for (String line : WebApis.dataLines("documents.tsv")) {
            String[] c = line.split("\t", -1);
            docs.add(new Doc(c[0], c[1], c[2], c[3], c[4], c[5], c[6].isEmpty() ? List.of() : List.of(c[6].split(",")),
                    c[7], c[8], c[9], c[10], c[11], c[12]));
        }
        return docs;
    }

    /** @return The documents of the kind (null: all) that match all words of the query. */
    static List<Doc> find(String query, String kind) throws IOException {
        List<String> words = words(query);
        return docs().stream().filter(doc -> (kind == null || kind.equals(doc.kind)) && !words.isEmpty()
                && words(doc.title + " " + doc.summary + " " + String.join(" ", doc.tags)).containsAll(words)).toList();
    }

    /** Google's error shape. */
    static int googleError(ObjectNode answer, int code, String status, String message) {
        ObjectNode error = answer.putObject("error");
        error.put("code", code).put("message", message).put("status", status);
        error.putArray("errors").addObject().put("message", message).put("domain", "global").put("reason", "badRequest");
        return code;
    }

    /** Flickr's <code>/services/rest/?method=flickr.photos.search</code> (format=json&amp;nojsoncallback=1). */
    static final class Flickr extends Search {
        @Override
        int answer(HttpExchange exchange, Map<String, String> query, ObjectNode answer) throws IOException {
            int perPage = Math.min(intParam(query, "per_page", 100), 500);
            int page = intParam(query, "page", 1);
            if (query.getOrDefault("api_key", "").isEmpty()) {
                answer.put("stat", "fail").put("code", 100).put("message", "Invalid API Key (Key has invalid format)");
            } else if (perPage < 1 || page < 1) {
                answer.put("stat", "fail").put("code", 3).put("message", "Parameterless searches have been disabled.");
            } else {
                List<Doc> docs = find(query.getOrDefault("text", ""), "image");
                ObjectNode photos = answer.putObject("photos");
                photos.put("page", page).put("pages", (docs.size() + perPage - 1) / perPage).put("perpage", perPage)
                        .put("total", docs.size());
                ArrayNode list = photos.putArray("photo");
                // The description, upload date, tags, geo fields and the o and t sizes are always
                // included, with the extras parameter ignored. Flickr adds most of these only when
                // extras asks for them.
                docs.stream().skip((long) (page - 1) * perPage).limit(perPage).forEach(doc -> {
                    ObjectNode photo = list.addObject();
                    photo.put("id", doc.id()).put("owner", doc.url.split("/")[4]).put("title", doc.title);
                    photo.putObject("description").put("_content", doc.summary);
                    if (!doc.published.isEmpty()) {
                        photo.put("dateupload", String.valueOf(doc.epochSeconds()));
                    }
                    photo.put("tags", String.join(" ", doc.tags));
                    photo.put("latitude", doc.lat.isEmpty() ? 0 : Double.parseDouble(doc.lat))
                            .put("longitude", doc.lon.isEmpty() ? 0 : Double.parseDouble(doc.lon))
                            .put("accuracy", doc.lat.isEmpty() ? 0 : 16);
                    int width = Integer.parseInt(doc.width);
                    int height = Integer.parseInt(doc.height);
                    double scale = 100.0 / Math.max(width, height);
                    photo.put("url_o", doc.media).put("height_o", height).put("width_o", width);
                    photo.put("url_t", doc.media.replace("_o.", "_t.")).put("height_t", Math.round(height * scale))
                            .put("width_t", Math.round(width * scale));
                });
                answer.put("stat", "ok");
            }
            return 200;
        }
    }

    /** Google's Custom Search JSON API: <code>/customsearch/v1?key=&amp;cx=&amp;q=&amp;num=&amp;start=&amp;lr=</code>. */
    static final class Google extends Search {
        @Override
        int answer(HttpExchange exchange, Map<String, String> query, ObjectNode answer) throws IOException {
            int num = intParam(query, "num", 10);
            int start = intParam(query, "start", 1);
            if (query.getOrDefault("key", "").isEmpty()) {
                return googleError(answer, 403, "PERMISSION_DENIED", "Method doesn't allow unregistered callers (callers without established identity). Please use API Key or other form of API consumer identity to call this API.");
            }
            if (query.getOrDefault("cx", "").isEmpty() || num < 1 || num > 10 || start < 1 || start + num > 101) {
                return googleError(answer, 400, "INVALID_ARGUMENT", "Request contains an invalid argument.");
            }
            String lr = query.getOrDefault("lr", "");
            List<Doc> docs = find(query.getOrDefault("q", ""), null).stream()
                    .filter(doc -> lr.isEmpty() || lr.equals("lang_" + doc.lang)).toList();
            answer.put("kind", "customsearch#search");
            ObjectNode queries = answer.putObject("queries");
            queries.putArray("request").addObject().put("totalResults", String.valueOf(docs.size()))
                    .put("searchTerms", query.get("q")).put("count", num).put("startIndex", start);
            if (start + num <= Math.min(docs.size(), 100)) {
                queries.putArray("nextPage").addObject().put("totalResults", String.valueOf(docs.size()))
                        .put("searchTerms", query.get("q")).put("count", num).put("startIndex", start + num);
            }
            answer.putObject("searchInformation").put("totalResults", String.valueOf(docs.size()))
                    .put("formattedTotalResults", String.format(Locale.ENGLISH, "%,d", docs.size()));
            List<Doc> page = docs.stream().skip(start - 1).limit(num).toList();
            if (!page.isEmpty()) {
                ArrayNode items = answer.putArray("items");
                for (Doc doc : page) {
                    ObjectNode item = items.addObject().put("kind", "customsearch#result").put("title", doc.title)
                            .put("link", doc.url).put("displayLink", doc.url.split("/")[2]).put("snippet", doc.summary);
                    if (!doc.published.isEmpty()) {
                        item.putObject("pagemap").putArray("metatags").addObject().put("article:published_time", doc.published);
                    }
                }
            }
            return 200;
        }
    }

    /** A Wikipedia's MediaWiki API: <code>/wikipedia/{lang}/w/api.php?action=query&amp;list=search</code>. */
    static final class Wikipedia extends Search {
        @Override
        int answer(HttpExchange exchange, Map<String, String> query, ObjectNode answer) throws IOException {
            String[] path = exchange.getRequestURI().getPath().split("/");
            String lang = path.length > 2 ? path[2] : "";
            int limit = Math.min(intParam(query, "srlimit", 10), 500);
            int offset = intParam(query, "sroffset", 0);
            if (query.getOrDefault("srsearch", "").isEmpty() || limit < 1 || offset < 0) {
                answer.putObject("error").put("code", "nosrsearch").put("info", "The \"srsearch\" parameter must be set.");
                return 200;
            }
            List<Doc> docs = find(query.get("srsearch"), "article").stream().filter(doc -> doc.lang.equals(lang)).toList();
            answer.put("batchcomplete", true);
            if (offset + limit < docs.size()) {
                answer.putObject("continue").put("sroffset", offset + limit).put("continue", "-||");
            }
            ObjectNode result = answer.putObject("query");
            result.putObject("searchinfo").put("totalhits", docs.size());
            ArrayNode search = result.putArray("search");
            Pattern words = Pattern.compile("(?iu)\\b(" + String.join("|", words(query.get("srsearch")).stream().map(Pattern::quote).toList()) + ")\\b");
            docs.stream().skip(offset).limit(limit).forEach(doc -> {
                String escaped = doc.summary.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                // The pageid is the absolute value of the URL's string hash, not a MediaWiki page
                // number, so two articles could share one.
                search.addObject().put("ns", 0).put("title", doc.title).put("pageid", Math.abs(doc.url.hashCode()))
                        .put("snippet", words.matcher(escaped).replaceAll("<span class=\"searchmatch\">$1</span>")).put("timestamp", doc.published);
            });
            return 200;
        }
    }

    /** YouTube Data API v3: <code>/youtube/v3/search</code> and <code>/youtube/v3/videos</code>. */
    static final class YouTube extends Search {
        @Override
        int answer(HttpExchange exchange, Map<String, String> query, ObjectNode answer) throws IOException {
            if (query.getOrDefault("key", "").isEmpty()) {
                return googleError(answer, 403, "PERMISSION_DENIED", "The request is missing a valid API key.");
            }
            ArrayNode items;
            // The part parameter is ignored here: snippet, contentDetails and, with coordinates,
            // recordingDetails always come back. The YouTube Data API requires part and returns
            // only the parts named in it.
            if (exchange.getRequestURI().getPath().endsWith("/videos")) {
                List<String> ids = List.of(query.getOrDefault("id", "").split(","));
                answer.put("kind", "youtube#videoListResponse");
                items = answer.putArray("items");
                docs().stream().filter(doc -> "video".equals(doc.kind) && ids.contains(doc.id()))
                        .forEach(doc -> video(items.addObject(), doc));
                answer.putObject("pageInfo").put("totalResults", items.size()).put("resultsPerPage", items.size());
                return 200;
            }
            int max = intParam(query, "maxResults", 5);
            String token = query.get("pageToken");
            // The page token is just the Base64 form of the offset. A token that does not decode
            // to a number throws here, where YouTube answers with a 400 error for an invalid page
            // token.
            int offset = token == null ? 0 : Integer.parseInt(new String(Base64.getUrlDecoder().decode(token), StandardCharsets.UTF_8));
            if (max < 0 || max > 50) {
                return googleError(answer, 400, "INVALID_ARGUMENT", "Invalid value for parameter maxResults.");
            }
            String language = query.getOrDefault("relevanceLanguage", "");
            List<Doc> ordered = find(query.getOrDefault("q", ""), "video").stream().sorted(Comparator.comparing((Doc doc) -> !doc.lang.equals(language))).toList();
            answer.put("kind", "youtube#searchListResponse");
            if (offset + max < ordered.size()) {
                answer.put("nextPageToken", Base64.getUrlEncoder().withoutPadding()
                        .encodeToString(String.valueOf(offset + max).getBytes(StandardCharsets.UTF_8)));
            }
            answer.putObject("pageInfo").put("totalResults", ordered.size()).put("resultsPerPage", max);
            items = answer.putArray("items");
            for (Doc doc : ordered.stream().skip(offset).limit(max).toList()) {
                ObjectNode item = items.addObject().put("kind", "youtube#searchResult");
                item.putObject("id").put("kind", "youtube#video").put("videoId", doc.id());
                snippet(item, doc);
            }
            return 200;
        }

        private static ObjectNode snippet(ObjectNode item, Doc doc) {
            ObjectNode snippet = item.putObject("snippet").put("publishedAt", doc.published).put("title", doc.title)
                    .put("description", doc.summary);
            snippet.putObject("thumbnails").putObject("default").put("url", "https://i.ytimg.com/vi/" + doc.id() + "/default.jpg")
                    .put("width", 120).put("height", 90);
            return snippet;
        }

        private static void video(ObjectNode item, Doc doc) {
            item.put("kind", "youtube#video").put("id", doc.id());
            ArrayNode tags = snippet(item, doc).putArray("tags");
            doc.tags.forEach(tags::add);
            item.putObject("contentDetails").put("duration", Duration.ofSeconds(Long.parseLong(doc.duration)).toString());
            if (!doc.lat.isEmpty()) {
                item.putObject("recordingDetails").putObject("location").put("latitude", Double.parseDouble(doc.lat))
                        .put("longitude", Double.parseDouble(doc.lon)).put("altitude", 0);
            }
        }
    }

}
