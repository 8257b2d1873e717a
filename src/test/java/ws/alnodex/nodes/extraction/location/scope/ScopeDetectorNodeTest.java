/*
 * Checks the scope detector node, which gives each text one coordinate for its overall geographic
 * scope. A GeoNames source spec comes from configuring the GeonamesLocationSource node after
 * WebApisTesting has been started once for the class. The first test checks the output layout and
 * the handling of missing text, then builds the same chain the node uses, an extractor with
 * feature-based disambiguation feeding a scope detector, from serialized models in the plugin. The
 * second test installs a Lucene source directly into the node and checks that processing the last
 * row closes it.
 */
package ws.alnodex.nodes.extraction.location.scope;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.Internals.set;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.store.ByteBuffersDirectory;
import org.apache.lucene.store.Directory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.classification.dt.QuickDtModel;
import ws.alnodex.extraction.location.AlnodexLocationExtractor;
import ws.alnodex.extraction.location.disambiguation.FeatureBasedDisambiguation;
import ws.alnodex.extraction.location.persistence.lucene.LuceneLocationSource;
import ws.alnodex.extraction.location.scope.FeatureBasedScopeDetector;
import ws.alnodex.helper.geo.GeoCoordinate;
import ws.alnodex.nodes.extraction.location2.port.AbstractLocationSourcePortObjectSpec;
import ws.alnodex.nodes.testing.WebApisTesting;

class ScopeDetectorNodeTest {

    @BeforeAll
    static void startGeonames() throws Exception {
        WebApisTesting.start();
    }

    /**
     * The models are gzip-compressed Java serialization read through a URL, so the
     * platform:/plugin scheme used below must resolve in the test runtime.
     */
    private static QuickDtModel read(String url) throws Exception {
        try (InputStream in = new GZIPInputStream(new URL(url).openStream());
                ObjectInputStream objects = new ObjectInputStream(in)) {
            // The cast fails if the stream holds an object of another class.
            return (QuickDtModel) objects.readObject();
        }
    }

    @Test
    void givesTheScopeOfATextWithTheModelsOfThePlugin() throws Exception {
        AbstractLocationSourcePortObjectSpec geonames = (AbstractLocationSourcePortObjectSpec) model(
                "GeonamesLocationSource", Map.of("username", "tester")).hostConfigure(new PortObjectSpec[0])[0];
        ScopeDetectorNodeModel model = model("ScopeDetector", Map.of("outputColumnPrefix", "Text "));
        // The single row's text after the comma is empty, so its text cell is missing.
        BufferedDataTable in = table("id:Integer,text", "1,");
        DataTableSpec outSpec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[] {geonames, in.getDataTableSpec()})[0];
        // The prefix "Text " is put in front of "Scope", and the input columns stay in front of
        // the new column.
        assertEquals(List.of("id", "text", "Text Scope"), List.of(outSpec.getColumnNames()));
        // missing text gives a missing scope without loading the models
        assertTrue(column(rearrange(in, model.createColumnRearranger(in.getDataTableSpec())), "Text Scope").get(0).isMissing());

        // what the node's rearranger builds after the licence check, from the platform: URLs
        String resources = "platform:/plugin/ws.alnodex.nodes/resources/";
        FeatureBasedScopeDetector detector = new FeatureBasedScopeDetector(
                new AlnodexLocationExtractor(geonames.createSource(),
                        new FeatureBasedDisambiguation(read(resources + "ld-all-training-10t.ser.gz"), 0.0)),
                read(resources + "sd-wikipedia-2014-training-10t.ser.gz"));
        GeoCoordinate scope = detector.getScope("Berlin is the capital of Germany. Berlin has many museums.");
        // The first text names only Berlin, twice, and its scope has the same latitude that Berlin
        // has in the other tests.
        assertEquals(52.52437, scope.getLatitude(), 1e-5);
        // a country enclosing the other places mentioned once each
        scope = detector.getScope("Germany has big cities: Hamburg, Stuttgart, Berlin.");
        assertEquals(51.5, scope.getLatitude(), 1e-5);
        // A text without place names gives null rather than an exception.
        assertNull(detector.getScope("nothing to see here"));
    }

    @Test
    void closesALocalLocationSourceAfterTheLastRow() throws Exception {
        Directory directory = new ByteBuffersDirectory();
        // Opening and closing a writer commits an empty index, so the in-memory directory can be
        // opened for reading.
        new IndexWriter(directory, new IndexWriterConfig()).close();
        ScopeDetectorNodeModel model = model("ScopeDetector", Map.of("settingInputColumn", "text"));
        set(model, "locationSource", new LuceneLocationSource(directory));
        BufferedDataTable in = table("text", "");
        rearrange(in, model.createColumnRearranger(in.getDataTableSpec()));
        // listAll throwing AlreadyClosedException shows that the directory was closed once the
        // rearranger finished the only row, even though that row's text was missing.
        assertThrows(AlreadyClosedException.class, directory::listAll);
    }

}
