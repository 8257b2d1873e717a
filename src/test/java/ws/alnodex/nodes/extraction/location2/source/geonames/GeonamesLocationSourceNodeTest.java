/*
 * Checks the GeoNames location source built from the source node's configured spec, against the
 * web APIs that WebApisTesting starts. configuredSource runs configure with no inputs and turns
 * the resulting spec into a LocationSource. The tests query by name, id and radius, try the
 * dialog's connection test, and check how the "demo" account and an empty user name fail.
 */
package ws.alnodex.nodes.extraction.location2.source.geonames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.NodeTesting.model;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.knime.core.node.NodeModel;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.extraction.location.Location;
import ws.alnodex.extraction.location.LocationSource;
import ws.alnodex.extraction.location.LocationType;
import ws.alnodex.helper.constants.Language;
import ws.alnodex.helper.geo.ImmutableGeoCoordinate;
import ws.alnodex.nodes.testing.WebApisTesting;

class GeonamesLocationSourceNodeTest {

    @BeforeAll
    static void startGeonames() throws Exception {
        WebApisTesting.start();
    }

    /**
     * Configure needs no input ports, so an empty spec array is passed and the single output spec
     * is used.
     */
    private static LocationSource configuredSource(String username) throws Exception {
        NodeModel model = model("GeonamesLocationSource", Map.of("username", username));
        PortObjectSpec spec = model.hostConfigure(new PortObjectSpec[0])[0];
        return ((GeonamesLocationSourcePortObjectSpec) spec).createSource();
    }

    @Test
    void sourceOfTheConfiguredSpecAnswersByNameIdAndRadius() throws Exception {
        LocationSource source = configuredSource("tester");
        Set<Language> english = EnumSet.of(Language.ENGLISH);

        // A query by its English name returns the place under its primary name "München".
        Location munich = source.getLocations("Munich", english).iterator().next();
        assertEquals("München", munich.getPrimaryName());
        assertEquals(LocationType.CITY, munich.getType());
        assertEquals(48.13743, munich.getCoordinate().getLatitude(), 1e-5);
        assertEquals(1260391L, munich.getPopulation());
        // 2921044 is the id the test expects to resolve to a country containing Munich.
        Location germany = source.getLocation(2921044);
        assertTrue(munich.isDescendantOf(germany)); // from hierarchyJSON
        assertEquals(LocationType.COUNTRY, germany.getType());
        // An unknown id gives null rather than an exception.
        assertNull(source.getLocation(1));

        // Around Berlin's coordinate with a radius of 300, the result holds Berlin, the country
        // and Hamburg, in that order.
        List<Location> near = source.getLocations(new ImmutableGeoCoordinate(52.52, 13.405), 300);
        assertEquals(List.of("Berlin", "Germany", "Hamburg"), near.stream().map(Location::getPrimaryName).toList());
        // The list form of getLocations gives an empty result for unknown names.
        assertTrue(source.getLocations(List.of("Atlantis"), english).isEmpty());
    }

    @Test
    void dialogTestRequestReportsSuccessOrTheProblem() {
        assertEquals("Test successful.", GeonamesLocationSourceNodeDialog.testGeonames("tester"));
        // A blank user name is reported as missing.
        assertEquals("Error: No username specified", GeonamesLocationSourceNodeDialog.testGeonames(" "));
        // The demo account is answered with a message about a limit.
        assertTrue(GeonamesLocationSourceNodeDialog.testGeonames("demo").contains("limit"));
    }

    @Test
    void exhaustedCreditsAreRetriedThenReportedAndEmptyUserNamesRefused() throws Exception {
        LocationSource source = configuredSource("demo");
        // For the demo account the failure reaches the caller as an IllegalStateException carrying
        // the GeoNames error number.
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> source.getLocation(2950159));
        assertTrue(e.getMessage().contains("GeoNames error 18"));
        // An empty user name is refused with IllegalArgumentException once the source is used.
        assertThrows(IllegalArgumentException.class, () -> configuredSource("").getLocation(2950159));
    }

}
