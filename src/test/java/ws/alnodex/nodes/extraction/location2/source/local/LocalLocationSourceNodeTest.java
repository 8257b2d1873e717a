/*
 * Checks the local location source node, which reads places from a Lucene index directory.
 * writeIndex writes three places through place, which lays out each document with the fields the
 * source queries and reads. The first test configures the node on that directory and queries the
 * source by name, id, radius and full scan. The second test checks that configure refuses an empty
 * directory and an unset path.
 */
package ws.alnodex.nodes.extraction.location2.source.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.NodeTesting.model;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.LatLonPoint;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.extraction.location.Location;
import ws.alnodex.extraction.location.persistence.lucene.LuceneLocationSource;
import ws.alnodex.helper.constants.Language;
import ws.alnodex.helper.geo.ImmutableGeoCoordinate;

class LocalLocationSourceNodeTest {

    /** Builds an index in the schema of LuceneLocationSource's Javadoc. */
    static void writeIndex(Path dir) throws Exception {
        // The try block closes the writer, which commits the documents before the node opens the
        // directory.
        try (IndexWriter writer = new IndexWriter(FSDirectory.open(dir), new IndexWriterConfig())) {
            writer.addDocument(place(2950159, "Berlin", "CITY", 52.52437, 13.41053, 3426354, "Berlino@it"));
            // Alternative names carry a language suffix after @: "Munich" is English and "Monaco
            // di Baviera" is Italian.
            writer.addDocument(place(2867714, "München", "CITY", 48.13743, 11.57549, 1260391, "Munich@en", "Monaco di Baviera@it"));
            // Potsdam has no alternative names, so only its primary name is indexed.
            writer.addDocument(place(2878234, "Potsdam", "CITY", 52.39886, 13.06566, 182112));
        }
    }

    private static Document place(int id, String name, String type, double lat, double lng, long population,
            String... alternativeNames) {
        Document doc = new Document();
        // IntPoint makes the id searchable by value, and the StoredField of the same name lets it
        // be read back, because Lucene keeps indexing and storing apart.
        doc.add(new IntPoint("id", id));
        doc.add(new StoredField("id", id));
        doc.add(new StoredField("primaryName", name));
        // Each name becomes one untokenized, lower-cased term that is not stored; only primaryName
        // and alternativeName are stored for reading back.
        doc.add(new StringField("name", name.toLowerCase(), Store.NO));
        for (String alternative : alternativeNames) {
            // The @language suffix is stripped from the searchable term but kept in the stored
            // alternativeName, so "Munich@en" is indexed as "munich".
            doc.add(new StringField("name", alternative.replaceFirst("@.*", "").toLowerCase(), Store.NO));
            doc.add(new StoredField("alternativeName", alternative));
        }
        doc.add(new StoredField("type", type));
        // LatLonPoint supports radius queries but cannot be read back, so latitude and longitude
        // are also stored separately.
        doc.add(new LatLonPoint("coordinate", lat, lng));
        doc.add(new StoredField("latitude", lat));
        doc.add(new StoredField("longitude", lng));
        doc.add(new StoredField("population", population));
        return doc;
    }

    @Test
    void configuredSourceAnswersByNameIdAndRadius(@TempDir Path dir) throws Exception {
        writeIndex(dir);
        NodeModel model = model("LocalLocationSource", Map.of("directoryPath", dir.toString()));
        PortObjectSpec spec = model.hostConfigure(new PortObjectSpec[0])[0];
        // try-with-resources closes the source after the assertions.
        try (LuceneLocationSource source = ((LocalLocationSourcePortObjectSpec) spec).createSource()) {
            assertEquals(3, source.size());
            // The lower-case query "munich" matches the English alternative name and returns the
            // place under its primary name.
            Location munich = source.getLocations("munich", EnumSet.of(Language.ENGLISH)).iterator().next();
            assertEquals("München", munich.getPrimaryName());
            assertEquals(1260391L, munich.getPopulation());
            // an Italian name does not count for English
            assertTrue(source.getLocations("Monaco di Baviera", EnumSet.of(Language.ENGLISH)).isEmpty());
            assertEquals("Potsdam", source.getLocation(2878234).getPrimaryName());
            assertNull(source.getLocation(1));
            // Within 50 around Berlin only Berlin and Potsdam are found; Munich lies far outside
            // the radius.
            List<Location> near = source.getLocations(new ImmutableGeoCoordinate(52.52, 13.405), 50);
            assertEquals(List.of("Berlin", "Potsdam"), near.stream().map(Location::getPrimaryName).toList());
            List<Location> all = new ArrayList<>();
            // getLocations() with no argument iterates every indexed place, here all three.
            source.getLocations().forEachRemaining(all::add);
            assertEquals(3, all.size());
        }
    }

    @Test
    void configureRefusesMissingOrEmptyDirectories(@TempDir Path dir) throws Exception {
        NodeModel model = model("LocalLocationSource", Map.of("directoryPath", dir.toString()));
        // The temp directory exists but holds no index, so configure fails with the read error.
        InvalidSettingsException e = assertThrows(InvalidSettingsException.class,
                () -> model.hostConfigure(new PortObjectSpec[0]));
        assertTrue(e.getMessage().startsWith("Could not read the location source"));
        NodeModel unset = model("LocalLocationSource", Map.of());
        // Without a directoryPath setting, configure fails as well.
        assertThrows(InvalidSettingsException.class, () -> unset.hostConfigure(new PortObjectSpec[0]));
    }

}
