/* Part of the web API stand-in: the ranking services BibSonomy, Hacker News (Algolia), Reddit and Pinterest, counting submissions.tsv. */
package webapis;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Answers each service's request about a URL from the submissions of that URL to that service.
 */
abstract class Rankings extends WebApis.JsonApi {

    /** A line of submissions.tsv. */
    record Submission(String service, String url, String author, String title, int points, int comments) {
    }

    /** @return The submissions to the service whose URL passes the test. */
    static List<Submission> submissions(String service, Predicate<String> url) throws IOException {
        return WebApis.dataLines("submissions.tsv").stream().map(line -> line.split("\t", -1))
                .filter(c -> c[0].equals(service) && url.test(c[1]))
                .map(c -> new Submission(c[0], c[1], c[2], c[3], c[4].isEmpty() ? 0 : Integer.parseInt(c[4]),
                        c[5].isEmpty() ? 0 : Integer.parseInt(c[5])))
                .toList();
    }

    /** BibSonomy's REST API: <code>/api/posts?format=json&amp;resourcetype=bookmark&amp;resource=MD5</code>, Basic auth. */
    static final class Bibsonomy extends Rankings {
        @Override
        int answer(HttpExchange exchange, Map<String, String> query, ObjectNode answer) throws IOException {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String[] credentials = auth == null || !auth.startsWith("Basic ") ? new String[0]
                    : new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2);
            // Any non-empty user name and password are accepted, since nothing checks them against
            // accounts. BibSonomy itself rejects a wrong user name or API key.
            if (credentials.length < 2 || credentials[0].isEmpty() || credentials[1].isEmpty()) {
                answer.put("stat", "fail").put("error", "Please authenticate yourself.");
                return 401;
            }
            // Here only bookmark passes, although the error message and BibSonomy itself also
            // accept bibtex.
            if (!"bookmark".equals(query.get("resourcetype"))) {
                answer.put("stat", "fail").put("error", "resourcetype must be bookmark or bibtex");
                return 400;
            }
            String hash = query.getOrDefault("resource", "");
            int start = intParam(query, "start", 0);
            int end = intParam(query, "end", 20);
            List<Submission> posts = submissions("bibsonomy", url -> md5(url).equals(hash)).stream()
                    .skip(start).limit(Math.max(0, end - start)).toList();
            ObjectNode result = answer.put("stat", "ok").putObject("posts");
            result.put("start", start).put("end", start + posts.size());
            ArrayNode list = result.putArray("post");
            for (Submission post : posts) {
                ObjectNode item = list.addObject();
                item.putObject("user").put("name", post.author());
                item.putObject("bookmark").put("url", post.url()).put("interhash", hash).put("intrahash", hash);
            }
            return 200;
        }

        static String md5(String text) {
            try {
                return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The Hacker News Search API: <code>/api/v1/search?query=&amp;tags=story&amp;restrictSearchableAttributes=url</code>. */
    static final class HackerNews extends Rankings {
        @Override
        int answer(HttpExchange exchange, Map<String, String> query, ObjectNode answer) throws IOException {
            String text = query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
            int perPage = Math.min(intParam(query, "hitsPerPage", 20), 1000);
            int page = intParam(query, "page", 0);
            // The tags and restrictSearchableAttributes parameters are ignored. The query is
            // always matched as a case-insensitive substring of the submitted URL, not searched
            // word by word as Algolia does.
            List<Submission> hits = submissions("hackernews", url -> url.toLowerCase(Locale.ROOT).contains(text));
            ArrayNode list = answer.putArray("hits");
            hits.stream().skip((long) page * perPage).limit(perPage).forEach(hit -> {
                // The objectID comes from a hash of URL plus author, not from a Hacker News item
                // number. Only repeated URL and author pairs share one.
                ObjectNode item = list.addObject().put("title", hit.title()).put("url", hit.url()).put("author", hit.author())
                        .put("points", hit.points()).put("num_comments", hit.comments())
                        .put("objectID", String.valueOf(Math.abs((hit.url() + hit.author()).hashCode())));
                item.putArray("_tags").add("story").add("author_" + hit.author());
            });
            answer.put("nbHits", hits.size()).put("page", page).put("nbPages", (hits.size() + perPage - 1) / perPage)
                    .put("hitsPerPage", perPage).put("query", query.getOrDefault("query", ""));
            return 200;
        }
    }

    /** Reddit's <code>/api/info.json?url=</code>: a listing of the posts of the URL. */
    static final class Reddit extends Rankings {
        @Override
        int answer(HttpExchange exchange, Map<String, String> query, ObjectNode answer) throws IOException {
            String url = query.getOrDefault("url", "");
            List<Submission> posts = submissions("reddit", url::equals).stream()
                    .limit(Math.min(intParam(query, "limit", 25), 100)).toList();
            ObjectNode data = answer.put("kind", "Listing").putObject("data");
            ArrayNode children = data.putArray("children");
            for (Submission post : posts) {
                String id = Integer.toString(Math.abs((post.url() + post.author()).hashCode()), 36);
                // The permalink always names the subreddit stand_in, whereas Reddit gives each
                // post the path of the subreddit it was posted in.
                children.addObject().put("kind", "t3").putObject("data").put("id", id).put("name", "t3_" + id)
                        .put("title", post.title()).put("author", post.author()).put("url", post.url())
                        .put("score", post.points()).put("ups", post.points()).put("num_comments", post.comments())
                        .put("permalink", "/r/stand_in/comments/" + id + "/");
            }
            data.put("dist", posts.size()).putNull("after").putNull("before");
            return 200;
        }
    }

    /** Pinterest's <code>/v1/urls/count.json?callback=&amp;url=</code>: JSONP with the URL's pin count. */
    static final class Pinterest implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            Map<String, String> query = WebApis.query(exchange);
            String url = query.getOrDefault("url", "");
            ObjectNode count = MAPPER.createObjectNode().put("url", url).put("count", submissions("pinterest", url::equals).size());
            String json = MAPPER.writeValueAsString(count);
            String callback = query.get("callback");
            WebApis.send(exchange, 200, "application/javascript; charset=UTF-8",
                    (callback == null ? json : callback + "(" + json + ")").getBytes(StandardCharsets.UTF_8));
        }
    }

}
