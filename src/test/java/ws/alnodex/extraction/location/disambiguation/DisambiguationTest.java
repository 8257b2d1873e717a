/*
 * Runs HeuristicDisambiguation and FeatureBasedDisambiguation, the latter with the decision tree
 * read from a classpath resource, on the mention "Paris". Its two candidates are Paris, France and
 * Paris, Texas, and a "Texas" mention can be added. Both strategies pick the larger Paris when it
 * stands alone and the Texas one next to Texas. Only the classifier gives a trust value and drops
 * annotations below its minimum.
 */
package ws.alnodex.extraction.location.disambiguation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.Test;

import ws.alnodex.classification.dt.QuickDtModel;
import ws.alnodex.extraction.location.Location;
import ws.alnodex.extraction.location.LocationAnnotation;
import ws.alnodex.extraction.location.LocationType;
import ws.alnodex.extraction.location.disambiguation.LocationDisambiguation.Mention;
import ws.alnodex.helper.geo.ImmutableGeoCoordinate;

class DisambiguationTest {

    /**
     * The last list of PARIS_TX holds TEXAS's id 4736286, which ties it to the Texas mention;
     * PARIS_FR's list does not.
     */
    private static final Location TEXAS = new Location(4736286, "Texas", List.of(), LocationType.UNIT,
            new ImmutableGeoCoordinate(31.25, -99.25), 25145561L, List.of(6252001));
    private static final Location PARIS_FR = new Location(2988507, "Paris", List.of(), LocationType.CITY,
            new ImmutableGeoCoordinate(48.85341, 2.3488), 2138551L, List.of(3017382));
    private static final Location PARIS_TX = new Location(4717560, "Paris", List.of(), LocationType.CITY,
            new ImmutableGeoCoordinate(33.66094, -95.55551), 24782L, List.of(6252001, 4736286));

    /**
     * Offsets match the text "Paris, Texas": "Paris, " is 7 characters, so Texas starts at 7.
     */
    private static List<Mention> mentions(boolean withTexas) {
        Mention paris = new Mention(0, "Paris", List.of(PARIS_FR, PARIS_TX));
        return withTexas ? List.of(paris, new Mention(7, "Texas", List.of(TEXAS))) : List.of(paris);
    }

    /**
     * Reads the serialized QuickDtModel from the gzipped resource; if the resource is absent, the
     * stream cannot be opened and the test fails with an exception.
     */
    private static QuickDtModel shippedModel() throws Exception {
        try (InputStream in = new GZIPInputStream(
                DisambiguationTest.class.getResourceAsStream("/resources/ld-all-training-10t.ser.gz"));
                ObjectInputStream objects = new ObjectInputStream(in)) {
            return (QuickDtModel) objects.readObject();
        }
    }

    @Test
    void placesTiedToOtherNamesWinOverLargerOnes() throws Exception {
        // The second argument is the minimum trust an annotation needs to be kept.
        for (LocationDisambiguation disambiguation : List.of(new HeuristicDisambiguation(),
                new FeatureBasedDisambiguation(shippedModel(), 0.1))) {
            assertEquals(PARIS_FR, disambiguation.disambiguate("Paris", mentions(false)).get(0).getLocation());
            // Annotations come back in mention order: index 0 is Paris, index 1 is Texas.
            List<LocationAnnotation> annotations = disambiguation.disambiguate("Paris, Texas", mentions(true));
            assertEquals(PARIS_TX, annotations.get(0).getLocation());
            assertEquals(TEXAS, annotations.get(1).getLocation());
        }
    }

    @Test
    void onlyTheClassifierGivesTrustAndDropsNamesBelowTheMinimum() throws Exception {
        assertEquals(LocationAnnotation.NO_TRUST,
                new HeuristicDisambiguation().disambiguate("Paris", mentions(false)).get(0).getTrust());
        // A minimum of 0 keeps the annotation, so its trust can be read; the next line requires it
        // to lie strictly between 0 and 1.
        double trust = new FeatureBasedDisambiguation(shippedModel(), 0).disambiguate("Paris", mentions(false)).get(0).getTrust();
        assertTrue(trust > 0 && trust < 1);
        // A minimum just above that trust drops the only annotation, so the list is empty.
        assertTrue(new FeatureBasedDisambiguation(shippedModel(), trust + 0.01).disambiguate("Paris", mentions(false)).isEmpty());
    }

}
