/*
 * Runs the geocoder nodes after WebApisTesting.start has run once before all tests, building each
 * node by name and reading the coordinate column its rearranger appends. API keys live in the
 * plugin's preference store, which is shared and not reset between these tests, so each test first
 * sets the keys it needs. The last test writes them through the preference page instead.
 * Coordinates are compared within 1e-6, and addresses that cannot be resolved become missing
 * cells.
 */
package ws.alnodex.nodes.extraction.location;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.submitPreferencePage;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.knime.core.data.DataCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.extraction.location.geocoder.MapQuestGeocoder;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.testing.WebApisTesting;

class GeocoderNodeTest {

    @BeforeAll
    static void startWebApis() throws Exception {
        WebApisTesting.start();
        hostexample.Plugin.start();
    }

    private static IPreferenceStore store() {
        return AlnodexPluginActivator.getDefault().getPreferenceStore();
    }

    /** @return The coordinates that the node's rearranger appends to the addresses. */
    private static List<DataCell> geocode(String node, String... addresses) throws Exception {
        GeocoderNodeModel model = model(node, Map.of());
        // One extra slot holds the header line "address" at index 0, followed by one row per
        // address.
        String[] lines = new String[addresses.length + 1];
        lines[0] = "address";
        System.arraycopy(addresses, 0, lines, 1, addresses.length);
        BufferedDataTable in = table(lines);
        // Configure runs on the input spec before the rearranger is created and applied.
        model.hostConfigure(new PortObjectSpec[] {in.getDataTableSpec()});
        return column(rearrange(in, model.createColumnRearranger(in.getDataTableSpec())), "coordinate");
    }

    private static void assertAt(DataCell cell, double lat, double lng) {
        // The cast fails unless the cell is a GeoCoordinateValue; latitude and longitude are then
        // each checked within 1e-6.
        GeoCoordinateValue coordinate = (GeoCoordinateValue) cell;
        assertEquals(lat, coordinate.getLatitude(), 1e-6);
        assertEquals(lng, coordinate.getLongitude(), 1e-6);
    }

    @Test
    void googleGeocodesGazetteerAddressesBehindTheLicenceCheck() throws Exception {
        store().setValue(GoogleAddressGeocoderNodeFactory.CONFIG_API_KEY, "google-key");
        // An unknown place and an empty address both give missing cells, and the other rows are
        // still resolved.
        List<DataCell> cells = geocode("GoogleAddressGeocoder", "Berlin", "Atlantis", "", "Munich, Germany");
        assertAt(cells.get(0), 52.52437, 13.41053);
        assertTrue(cells.get(1).isMissing());
        assertTrue(cells.get(2).isMissing());
        assertAt(cells.get(3), 48.13743, 11.57549);
    }

    @Test
    void mapQuestGeocodesGazetteerAddressesBehindTheLicenceCheck() throws Exception {
        store().setValue(MapQuestGeocoder.CONFIG_API_KEY, "mapquest-key");
        // Two spellings resolve to the same coordinate.
        List<DataCell> cells = geocode("MapQuestGeocoder", "Köln", "Nowhere Town", "Cologne");
        assertAt(cells.get(0), 50.93333, 6.95);
        assertTrue(cells.get(1).isMissing());
        assertAt(cells.get(2), 50.93333, 6.95);
    }

    @Test
    void lookupsFailWithoutKeysAndMapzenIsShutDown() throws Exception {
        store().setValue(GoogleAddressGeocoderNodeFactory.CONFIG_API_KEY, "");
        store().setValue(MapQuestGeocoder.CONFIG_API_KEY, "");
        // With empty keys, the Google node's failure carries the REQUEST_DENIED status, while the
        // MapQuest node reports the missing key itself.
        assertTrue(ExceptionUtils.getRootCauseMessage(assertThrows(Exception.class,
                () -> geocode("GoogleAddressGeocoder", "Berlin"))).contains("REQUEST_DENIED"));
        assertTrue(ExceptionUtils.getRootCauseMessage(assertThrows(Exception.class,
                () -> geocode("MapQuestGeocoder", "Berlin"))).contains("No MapQuest API key"));
        // The Mapzen node fails with its shutdown message whatever the keys.
        assertTrue(ExceptionUtils.getRootCauseMessage(assertThrows(Exception.class,
                () -> geocode("MapzenGeocoder", "Berlin"))).contains("Mapzen has shut down its services"));
    }

    @Test
    void preferencePageStoresTrimmedKeysWhereTheFactoriesReadThem() throws Exception {
        // The page's two fields are filled in MapQuest then Google order, with surrounding
        // whitespace; submitting returns true and the values are stored trimmed.
        assertTrue(submitPreferencePage(new GeocoderPreferencePage(), "  mapquest-key\n", " google-key "));
        assertEquals("mapquest-key", store().getString(MapQuestGeocoder.CONFIG_API_KEY));
        assertEquals("google-key", store().getString(GoogleAddressGeocoderNodeFactory.CONFIG_API_KEY));
        // Geocoding afterwards shows that the factories read the keys under the same preference
        // names the page writes.
        assertAt(geocode("GoogleAddressGeocoder", "Paris").get(0), 48.85341, 2.3488);
        assertAt(geocode("MapQuestGeocoder", "Paris").get(0), 48.85341, 2.3488);
    }

}
