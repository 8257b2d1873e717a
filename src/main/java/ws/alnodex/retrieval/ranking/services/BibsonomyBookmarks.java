package ws.alnodex.retrieval.ranking.services;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;

import org.apache.commons.configuration.Configuration;

import com.fasterxml.jackson.databind.JsonNode;

import ws.alnodex.retrieval.ranking.Ranking;
import ws.alnodex.retrieval.ranking.RankingServiceException;
import ws.alnodex.retrieval.ranking.RankingType;

/**
 * The number of BibSonomy users who bookmarked a URL, from the BibSonomy REST API: the posts of the
 * bookmark whose hash is the MD5 of the URL. The API needs the user's login and API key, the
 * configuration's {@value #CONFIG_LOGIN} and {@value #CONFIG_API_KEY}.
 */
public class BibsonomyBookmarks extends AbstractHttpRankingService {

    /** The configuration key of the BibSonomy API key. */
    public static final String CONFIG_API_KEY = "api.bibsonomy.key";

    /** The configuration key of the BibSonomy login. */
    public static final String CONFIG_LOGIN = "api.bibsonomy.login";

    /** The system property with the API's base URL, by default the public one. */
    public static final String BASE_URL_PROPERTY = "alnodex.bibsonomy.url";

    /** The number of posts of the URL. */
    public static final RankingType<Integer> BOOKMARKS = new RankingType<>("Bibsonomy: Bookmarks");

    private static final int MAX_POSTS = 1000;

    private final String authorization;

    /**
     * @param configuration The configuration with login and API key.
     * @throws IllegalStateException When either is not set.
     */
    public BibsonomyBookmarks(Configuration configuration) {
        super("BibSonomy", BASE_URL_PROPERTY, "https://www.bibsonomy.org", BOOKMARKS);
        String login = setting(configuration, CONFIG_LOGIN);
        String key = setting(configuration, CONFIG_API_KEY);
        authorization = "Basic " + Base64.getEncoder().encodeToString((login + ":" + key).getBytes(StandardCharsets.UTF_8));
    }

    private static String setting(Configuration configuration, String key) {
        String value = configuration.containsKey(key) ? configuration.getString(key) : null;
        if (value == null || value.isBlank()) {
            throw new IllegalStateException("No " + key + " for BibSonomy: set it in the preferences.");
        }
        return value.trim();
    }

    /** @return The MD5 hash of the URL in hex, BibSonomy's hash of a bookmark. */
    static String md5(String url) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Ranking getRanking(String url) throws RankingServiceException {
        JsonNode json = parse(get(baseUrl() + "/api/posts?format=json&resourcetype=bookmark&resource="
                + md5(url) + "&start=0&end=" + MAX_POSTS, "Authorization", authorization));
        if (!"ok".equals(json.path("stat").asText())) {
            throw new RankingServiceException("BibSonomy failed: " + json.path("error").asText());
        }
        return new Ranking(url).put(BOOKMARKS, json.path("posts").path("post").size());
    }

}
