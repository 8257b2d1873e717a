/*
 * Queries each searcher the web searcher node offers against locally served web APIs, using API
 * keys written once to the plugin preference store before all tests. The search helper follows
 * execute's path after the licence check. It looks up the searcher by name in
 * WebSearcherNodeModel.SEARCHERS, creates it with the preferences wrapped in an
 * ApacheConfigurationAdapter, and runs a MultifacetQuery with text, result count and a language
 * looked up by name in LANGUAGES. The engine's total count comes back through a one-element array,
 * since the return value is the result list. Configure is checked for the columns each result type
 * adds, and execute for its licence refusal.
 */
package ws.alnodex.nodes.retrieval.search;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.run;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.ApacheConfigurationAdapter;
import ws.alnodex.nodes.testing.WebApisTesting;
import ws.alnodex.retrieval.resources.WebContent;
import ws.alnodex.retrieval.resources.WebImage;
import ws.alnodex.retrieval.resources.WebVideo;
import ws.alnodex.retrieval.search.MultifacetQuery;
import ws.alnodex.retrieval.search.SearchResults;
import ws.alnodex.retrieval.search.SearcherFactory;
import ws.alnodex.retrieval.search.images.FlickrSearcher;
import ws.alnodex.retrieval.search.videos.YouTubeSearcher;
import ws.alnodex.retrieval.search.web.GoogleProgrammableSearchEngine;

class WebSearcherNodeTest {

    @BeforeAll
    static void startWebApis() throws Exception {
        WebApisTesting.start();
        hostexample.Plugin.start();
        // Without these keys the searchers fail with an IllegalStateException naming the missing
        // key, as the last test shows.
        IPreferenceStore store = AlnodexPluginActivator.getDefault().getPreferenceStore();
        store.setValue(FlickrSearcher.CONFIG_API_KEY, "flickr-key");
        store.setValue(GoogleProgrammableSearchEngine.CONFIG_API_KEY, "google-key");
        store.setValue(GoogleProgrammableSearchEngine.CONFIG_ENGINE_ID, "engine");
        store.setValue(YouTubeSearcher.CONFIG_API_KEY, "youtube-key");
    }

    /** Searches as execute does after the licence check: the node's searcher, the preferences, the language by name. */
    @SuppressWarnings("unchecked")
    private static <R> List<R> search(String engine, String text, int count, String language, Long[] total) throws Exception {
        SearchResults<?> results = SearcherFactory.createSearcher(WebSearcherNodeModel.SEARCHERS.get(engine),
                new ApacheConfigurationAdapter(AlnodexPluginActivator.getDefault().getPreferenceStore()))
                .search(new MultifacetQuery.Builder().setText(text).setResultCount(count)
                        .setLanguage(WebSearcherNodeModel.LANGUAGES.get(language)).create());
        // The total is the engine's count of matches and can exceed the list size, as with Google
        // reporting 6 when only 2 were asked for.
        total[0] = results.getResultCount();
        List<R> list = new ArrayList<>();
        // The unchecked cast lets each caller pick the result type that matches the engine
        // (WebImage, WebContent or WebVideo); a wrong pick only fails when an element is used.
        results.forEach(result -> list.add((R) result));
        return list;
    }

    @Test
    void flickrFindsTheMatchingImagesWithTheirFields() throws Exception {
        Long[] total = new Long[1];
        List<WebImage> images = search("Flickr", "Berlin", 10, "English", total);
        assertEquals(2, images.size());
        assertEquals(2L, total[0]);
        WebImage gate = images.get(0);
        assertEquals("Brandenburg Gate at night", gate.getTitle());
        assertEquals("The Brandenburg Gate in Berlin, lit at night.", gate.getSummary());
        assertEquals("https://www.flickr.com/photos/alice/51234567890", gate.getUrl());
        assertEquals(List.of("berlin", "gate", "night"), gate.getTags());
        assertEquals(52.5163, gate.getCoordinate().getLatitude(), 1e-9);
        assertEquals(1566077400000L, gate.getPublished().getTime());
        assertEquals("https://live.staticflickr.com/65535/51234567890_a1b2c3d4e5_o.jpg", gate.getImageUrl());
        assertEquals("https://live.staticflickr.com/65535/51234567890_a1b2c3d4e5_t.jpg", gate.getThumbnailUrl());
        assertEquals(List.of(4000, 3000, -1), List.of(gate.getWidth(), gate.getHeight(), gate.getSize()));
        // The mixed-case query "cup of COFFEE" still finds the coffee photo.
        assertEquals("Morning coffee", this.<WebImage>search("Flickr", "cup of COFFEE", 10, "English", total).get(0).getTitle());
    }

    @Test
    void googleFindsPagesInTheQueryLanguageUpToTheResultCount() throws Exception {
        Long[] total = new Long[1];
        // A count of 2 limits the list to the first two of the 6 matches.
        List<WebContent> english = search("Google Custom Search", "berlin", 2, "English", total);
        assertEquals(List.of("https://en.wikipedia.org/wiki/Berlin", "https://en.wikipedia.org/wiki/Brandenburg_Gate"),
                english.stream().map(WebContent::getUrl).toList());
        assertEquals(6L, total[0]);
        assertEquals("Berlin is the capital and largest city of Germany, on the banks of the Spree.", english.get(0).getSummary());
        assertEquals(1709281800000L, english.get(0).getPublished().getTime());
        // Google results leave tags null rather than giving an empty list.
        assertNull(english.get(0).getTags());
        // A language with no pages gives an empty list and a total of 0, not an error.
        List<WebContent> all = search("Google Custom Search", "berlin", 10, "Bengali", total);
        assertTrue(all.isEmpty());
        assertEquals(0L, total[0]);
    }

    @Test
    void wikipediaSearchesTheWikipediaOfTheLanguage() throws Exception {
        Long[] total = new Long[1];
        List<WebContent> english = search("Wikipedia", "gate berlin", 10, "English", total);
        assertEquals(1, english.size());
        WebContent gate = english.get(0);
        assertEquals("Brandenburg Gate", gate.getTitle());
        assertEquals("The Brandenburg Gate is an 18th-century neoclassical monument in Berlin & a symbol of Germany.", gate.getSummary());
        // The URL points at the locally served Wikipedia under the language code en, built on the
        // base that WebApisTesting.start() returns.
        assertEquals(WebApisTesting.start() + "/wikipedia/en/wiki/Brandenburg_Gate", gate.getUrl());
        assertEquals(1699808640000L, gate.getPublished().getTime());
        // With "-" as the language both Berlin pages come back, while Spanish finds nothing.
        assertEquals(List.of("Berlin", "Brandenburg Gate"),
                this.<WebContent>search("Wikipedia", "berlin", 10, "-", total).stream().map(WebContent::getTitle).toList());
        assertTrue(search("Wikipedia", "berlin", 10, "Spanish", total).isEmpty());
    }

    @Test
    void youTubeFindsVideosWithDurationTagsAndPlace() throws Exception {
        Long[] total = new Long[1];
        // Asking for one video returns one while the total reports 2; French picks a different
        // first video, and a count of 5 returns both French matches.
        List<WebVideo> videos = search("YouTube", "berlin", 1, "English", total);
        assertEquals(1, videos.size());
        assertEquals(2L, total[0]);
        WebVideo walk = videos.get(0);
        assertEquals("Berlin in 4K", walk.getTitle());
        assertEquals("https://www.youtube.com/watch?v=bErLiN4kW4l", walk.getUrl());
        assertEquals("https://www.youtube.com/embed/bErLiN4kW4l", walk.getVideoUrl());
        assertEquals("https://i.ytimg.com/vi/bErLiN4kW4l/default.jpg", walk.getThumbnailUrl());
        assertEquals(1253L, walk.getDuration());
        assertEquals(List.of("berlin", "walk", "4k"), walk.getTags());
        assertEquals(13.3777, walk.getCoordinate().getLongitude(), 1e-9);
        assertEquals("Berlin, le documentaire", this.<WebVideo>search("YouTube", "berlin", 1, "French", total).get(0).getTitle());
        assertEquals(2, search("YouTube", "berlin", 5, "French", total).size());
    }

    @Test
    void configureGivesTheColumnsOfTheSearchersResultType() throws Exception {
        // Every engine gives Query, Title, Summary, URL, Date, Tags and Coordinate. Flickr adds
        // its image columns and YouTube its video columns, and Total result count comes last only
        // when appendTotalResultCount is true. Wikipedia adds nothing, which leaves 7.
        assertEquals(List.of("Query", "Title", "Summary", "URL", "Date", "Tags", "Coordinate", "Image URL",
                "Thumbnail URL", "Width", "Height", "Size", "Total result count"),
                names(Map.of("searchEngine", "Flickr", "appendTotalResultCount", "true")));
        assertEquals(List.of("Query", "Title", "Summary", "URL", "Date", "Tags", "Coordinate", "Video URL",
                "Thumbnail URL", "Duration"), names(Map.of("searchEngine", "YouTube")));
        assertEquals(7, names(Map.of("searchEngine", "Wikipedia")).size());
    }

    /**
     * Configures a WebSearcher model with the given settings on a single query column and returns
     * the output column names.
     */
    private static List<String> names(Map<String, String> settings) throws Exception {
        WebSearcherNodeModel model = model("WebSearcher", settings);
        DataTableSpec spec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[] {table("query").getDataTableSpec()})[0];
        return Arrays.asList(spec.getColumnNames());
    }

    @Test
    void missingKeysFailAndExecuteIsRefusedWithoutLicence() throws Exception {
        IPreferenceStore store = AlnodexPluginActivator.getDefault().getPreferenceStore();
        // Blanking the key makes the search fail with a message naming it; the finally block
        // restores it because every test in this class shares the store.
        store.setValue(YouTubeSearcher.CONFIG_API_KEY, "");
        try {
            assertTrue(assertThrows(IllegalStateException.class, () -> search("YouTube", "berlin", 1, "-", new Long[1]))
                    .getMessage().contains(YouTubeSearcher.CONFIG_API_KEY));
        } finally {
            store.setValue(YouTubeSearcher.CONFIG_API_KEY, "youtube-key");
        }
        // Execute itself refuses, with a message that mentions the licence.
        InvalidSettingsException e = assertThrows(InvalidSettingsException.class,
                () -> run(model("WebSearcher", Map.of("queryColumnName", "query")), table("query", "berlin")));
        assertTrue(e.getMessage().contains("licence"));
    }

}
