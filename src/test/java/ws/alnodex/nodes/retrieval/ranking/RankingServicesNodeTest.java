/*
 * Ranks URLs through the ranking services node against web APIs served locally by WebApisTesting,
 * started once before all tests. The rank helper configures a model with a comma-separated service
 * list. It then reaches the private createCompositeRankingService and createColumnRearranger by
 * reflection, the pair execute builds after its licence check, and applies the rearranger to a URL
 * table. Each supported service appends columns named "url: Service: Measure", and values reads
 * one back with missing cells turned into "?". Preferences live in the shared plugin store, so
 * tests that depend on them set them explicitly.
 */
package ws.alnodex.nodes.retrieval.ranking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.submitPreferencePage;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DoubleValue;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.testing.WebApisTesting;
import ws.alnodex.retrieval.ranking.services.BibsonomyBookmarks;
import ws.alnodex.retrieval.ranking.services.CompositeRankingService;
import ws.alnodex.retrieval.ranking.services.RedditStats;

class RankingServicesNodeTest {

    private static final String GUIDE = "https://example.org/berlin-guide";

    private static final String COFFEE = "https://en.wikipedia.org/wiki/Coffee";

    @BeforeAll
    static void startWebApis() throws Exception {
        WebApisTesting.start();
        hostexample.Plugin.start();
    }

    /**
     * The shared store that the preference page writes and the Bibsonomy service reads its key and
     * login from.
     */
    private static IPreferenceStore store() {
        return AlnodexPluginActivator.getDefault().getPreferenceStore();
    }

    /**
     * @return The table that the node's rearranger (as execute builds it after the licence check)
     *         makes of the URLs, after configure.
     */
    private static BufferedDataTable rank(String services, String... urls) throws Exception {
        RankingServicesNodeModel model = model("RankingServices", Map.of("rankingServices", services));
        List<String> lines = new ArrayList<>(List.of("url"));
        lines.addAll(Arrays.asList(urls));
        BufferedDataTable in = table(lines.toArray(new String[0]));
        // Configure runs before the composite is built, in the same order the node host would call
        // them.
        model.hostConfigure(new PortObjectSpec[] {in.getDataTableSpec()});
        Method composite = RankingServicesNodeModel.class.getDeclaredMethod("createCompositeRankingService");
        Method rearranger = RankingServicesNodeModel.class.getDeclaredMethod("createColumnRearranger",
                DataTableSpec.class, CompositeRankingService.class);
        // Both methods are private, so access must be opened before invoking them.
        composite.setAccessible(true);
        rearranger.setAccessible(true);
        return rearrange(in, (ColumnRearranger) rearranger.invoke(model, in.getDataTableSpec(), composite.invoke(model)));
    }

    private static List<Object> values(BufferedDataTable table, String column) {
        // Output columns carry the input column name as prefix, here url. Missing cells become the
        // string "?" so a single list can hold both numbers and gaps for one assertEquals.
        return column(table, "url: " + column).stream()
                .map(cell -> cell.isMissing() ? (Object) "?" : (Object) ((DoubleValue) cell).getDoubleValue()).toList();
    }

    @Test
    void hackerNewsRedditAndPinterestCountTheSubmissionsOfEachUrl() throws Exception {
        // The empty URL gives missing cells in every column, while an unknown URL gives zeros, so
        // "?" and 0.0 mean different things.
        BufferedDataTable out = rank("Hacker News,Reddit,Pinterest", GUIDE, COFFEE, "", "https://example.org/none");
        assertEquals(List.of("url", "url: Hacker News: Posts", "url: Hacker News: Points", "url: Hacker News: Comments",
                "url: Reddit: Posts", "url: Reddit: Votes", "url: Reddit: Comments", "url: Pinterest: Pins"),
                Arrays.asList(out.getDataTableSpec().getColumnNames()));
        assertEquals(List.of(2.0, 0.0, "?", 0.0), values(out, "Hacker News: Posts"));
        assertEquals(List.of(150.0, 0.0, "?", 0.0), values(out, "Hacker News: Points"));
        assertEquals(List.of(57.0, 0.0, "?", 0.0), values(out, "Hacker News: Comments"));
        assertEquals(List.of(2.0, 1.0, "?", 0.0), values(out, "Reddit: Posts"));
        assertEquals(List.of(264.0, 980.0, "?", 0.0), values(out, "Reddit: Votes"));
        assertEquals(List.of(34.0, 140.0, "?", 0.0), values(out, "Reddit: Comments"));
        assertEquals(List.of(3.0, 1.0, "?", 0.0), values(out, "Pinterest: Pins"));
    }

    @Test
    void unsupportedServicesAreLeftOutAndFailingServicesGiveMissingCells() throws Exception {
        // Alexa, Google PageRank and Nonsense add no columns and cause no failure; only Pinterest
        // appends one.
        List<String> names = Arrays.asList(rank("Alexa,Google PageRank,Pinterest,Nonsense", GUIDE)
                .getDataTableSpec().getColumnNames());
        assertEquals(List.of("url", "url: Pinterest: Pins"), names);
        // WebApisTesting.start() returns the base URL, and pointing Reddit at a failing path under
        // it makes only Reddit's cells missing while Pinterest still answers. The finally block
        // restores the base so later tests see a working Reddit.
        System.setProperty(RedditStats.BASE_URL_PROPERTY, WebApisTesting.start() + "/gone");
        try {
            BufferedDataTable out = rank("Reddit,Pinterest", GUIDE);
            assertEquals(List.of("?"), values(out, "Reddit: Votes"));
            assertEquals(List.of(3.0), values(out, "Pinterest: Pins"));
        } finally {
            System.setProperty(RedditStats.BASE_URL_PROPERTY, WebApisTesting.start());
        }
    }

    @Test
    void preferencePageStoresTheBibsonomyKeyAndLoginWhereTheServiceReadsThem() throws Exception {
        // With an empty key and login, Bibsonomy is left out and only the url column remains.
        store().setValue(BibsonomyBookmarks.CONFIG_API_KEY, "");
        store().setValue(BibsonomyBookmarks.CONFIG_LOGIN, "");
        assertEquals(1, rank("Bibsonomy", GUIDE).getDataTableSpec().getNumColumns());
        // The stored values below show that the page trims the surrounding spaces and the newline
        // before saving.
        assertTrue(submitPreferencePage(new RankingServicesPreferencePage(), " bibsonomy-key\n", "alice "));
        assertEquals("bibsonomy-key", store().getString(BibsonomyBookmarks.CONFIG_API_KEY));
        assertEquals("alice", store().getString(BibsonomyBookmarks.CONFIG_LOGIN));
        // Bookmark counts per URL: 2 for the guide, 1 for the Berlin article and 0 for the coffee
        // article.
        assertEquals(List.of(2.0, 1.0, 0.0), values(rank("Bibsonomy", GUIDE, "https://en.wikipedia.org/wiki/Berlin", COFFEE),
                "Bibsonomy: Bookmarks"));
    }

}
