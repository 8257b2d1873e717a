/*
 * Starts the local web API server once per JVM and points each client class's base-URL system
 * property at it. start is synchronized and caches the URL in a static field, so later or
 * concurrent callers get the same server and never start a second one.
 */
package ws.alnodex.nodes.testing;

import java.io.IOException;
import java.util.List;

import webapis.WebApis;
import ws.alnodex.extraction.location.geocoder.GoogleGeocoder;
import ws.alnodex.extraction.location.geocoder.MapQuestGeocoder;
import ws.alnodex.extraction.location.sources.GeonamesLocationSource;
import ws.alnodex.retrieval.ranking.services.BibsonomyBookmarks;
import ws.alnodex.retrieval.ranking.services.HackerNewsRankingService;
import ws.alnodex.retrieval.ranking.services.PinterestPins;
import ws.alnodex.retrieval.ranking.services.RedditStats;
import ws.alnodex.retrieval.search.images.FlickrSearcher;
import ws.alnodex.retrieval.search.videos.YouTubeSearcher;
import ws.alnodex.retrieval.search.web.GoogleProgrammableSearchEngine;
import ws.alnodex.retrieval.search.web.WikipediaSearcher;

/**
 * The web API stand-in (stubs/webapis) for the tests: started once, with every client's base URL
 * property pointing at it.
 */
public final class WebApisTesting {

    /**
     * Null until a start succeeds; it also marks that the properties have been set.
     */
    private static String baseUrl;

    private WebApisTesting() {
    }

    /** @return The stand-in's base URL, after starting it on the first call. */
    public static synchronized String start() throws IOException {
        if (baseUrl == null) {
            // The URL is stored only after the server has started, so if starting throws it stays
            // null and the next call tries again.
            baseUrl = WebApis.baseUrl(WebApis.start(0));
            // These nine clients take the base URL as it is.
            for (String property : List.of(GoogleGeocoder.BASE_URL_PROPERTY, MapQuestGeocoder.BASE_URL_PROPERTY,
                    BibsonomyBookmarks.BASE_URL_PROPERTY, HackerNewsRankingService.BASE_URL_PROPERTY,
                    PinterestPins.BASE_URL_PROPERTY, RedditStats.BASE_URL_PROPERTY, FlickrSearcher.BASE_URL_PROPERTY,
                    YouTubeSearcher.BASE_URL_PROPERTY, GoogleProgrammableSearchEngine.BASE_URL_PROPERTY)) {
                System.setProperty(property, baseUrl);
            }
            // Geonames and Wikipedia get sub-paths; the Wikipedia one keeps the literal {lang}
            // placeholder.
            System.setProperty(GeonamesLocationSource.BASE_URL_PROPERTY, baseUrl + "/geonames");
            System.setProperty(WikipediaSearcher.BASE_URL_PROPERTY, baseUrl + "/wikipedia/{lang}");
        }
        return baseUrl;
    }
}
