/*
 * Tests the location extractor node's configured output and the combined location source that the
 * registry builds from the source settings in the plugin preferences. setSources writes the
 * settings as the string value of a single preference, and resetPreferences restores its default
 * after each test, so one test's sources do not carry into the next. WebApisTesting.start runs
 * once before all tests.
 */
package ws.alnodex.nodes.extraction.location;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.extraction.location.AlnodexLocationExtractor;
import ws.alnodex.extraction.location.LocationAnnotation;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.extraction.location.source.LocationSourceRegistry;
import ws.alnodex.nodes.extraction.location.source.LocationSourceSetting;
import ws.alnodex.nodes.extraction.location.source.LocationSourceSettings;
import ws.alnodex.nodes.extraction.location.source.preferences.LocationSourcePreferenceInitializer;
import ws.alnodex.nodes.testing.WebApisTesting;

class LocationExtractorNodeTest {

    @BeforeAll
    static void startGeonames() throws Exception {
        WebApisTesting.start();
    }

    @AfterEach
    void resetPreferences() {
        AlnodexPluginActivator.getDefault().getPreferenceStore().setToDefault(LocationSourcePreferenceInitializer.PREF_NAME);
    }

    private static void setSources(LocationSourceSetting... settings) {
        AlnodexPluginActivator.getDefault().getPreferenceStore().setValue(LocationSourcePreferenceInitializer.PREF_NAME,
                LocationSourceSettings.getStringValue(List.of(settings)));
    }

    private static LocationSourceSetting geonames(boolean active) {
        // Each call builds a new setting with its own mutable parameter map holding the username.
        return new LocationSourceSetting("geonames", "GeoNames", active, new HashMap<>(Map.of("username", "tester")));
    }

    @Test
    void findsPlacesWithTheSourcesOfThePreferences() throws Exception {
        LocationExtractorNodeModel model = model("LocationExtractor", Map.of());
        // An integer column and a text column; configure appends five location columns after them.
        DataTableSpec out = (DataTableSpec) model.hostConfigure(
                new PortObjectSpec[] {table("id:Integer,text", "1,x").getDataTableSpec()})[0];
        assertEquals(List.of("id", "text", "Location Name", "Location Type", "Location Coordinates",
                "Location Population", "Trust"), List.of(out.getColumnNames()));
        // No text column is set, so configure guesses text, since id is an integer column, and
        // warns.
        assertEquals("Guessing input column: text", model.getWarningMessage());

        // what execute does behind the licence check: the combined source of the active settings
        setSources(geonames(true), new LocationSourceSetting("geonames", "off", false, new HashMap<>()));
        List<LocationAnnotation> annotations = new AlnodexLocationExtractor(
                LocationSourceRegistry.createCombinedLocationSource()).getAnnotations("From Zurich to New York City.");
        // Annotations come in text order, Zurich before New York City.
        assertEquals(List.of("Zurich", "New York City"),
                annotations.stream().map(a -> a.getLocation().getPrimaryName()).toList());
        assertEquals(-74.00597, annotations.get(1).getLocation().getCoordinate().getLongitude(), 1e-5);
        // No trust value is given to these matches, so they carry NO_TRUST.
        assertEquals(LocationAnnotation.NO_TRUST, annotations.get(0).getTrust());
    }

    @Test
    void combinedSourceNeedsAnActiveSettingOfARegisteredFactory() {
        setSources(geonames(false));
        // When the only setting is inactive, there is nothing to combine and the registry throws.
        assertThrows(IllegalStateException.class, LocationSourceRegistry::createCombinedLocationSource);
        setSources(new LocationSourceSetting("nominatim", "unknown", true, new HashMap<>()));
        // An active setting whose id has no registered factory is refused too.
        assertThrows(IllegalStateException.class, LocationSourceRegistry::createCombinedLocationSource);
    }

}
