/*
 * Tests two migration rules that replace old node types with their successors. A saved old node is
 * built from its factory's default settings, with some values overridden and its table port
 * connected or not. The rule's result is then checked for the new factory class, the carried-over
 * settings, warnings attached to the node, and the null returned when the rule does not apply.
 * Each migration is also proved by loading its settings into a freshly made model of the new node.
 */
package ws.alnodex.nodes.migration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettings;
import org.knime.workflow.migration.MigrationMessage;
import org.knime.workflow.migration.NodeMigrationRule;
import org.knime.workflow.migration.NodeMigrationRule.Migration;
import org.knime.workflow.migration.model.MigrationNode;

import hostexample.Plugin;
import hostexample.Settings;
import ws.alnodex.nodes.extraction.location.MapViewerNodeFactory;
import ws.alnodex.nodes.extraction.regex.RegexExtractorNodeFactory;
import ws.alnodex.nodes.geo.mapviewer2.MapViewer2NodeFactory;
import ws.alnodex.nodes.extraction.regex2.RegexExtractor2NodeFactory;

class MigrationRulesTest {

    /** A saved old node: its factory's default settings with the pairs applied, its table port connected or not. */
    private static MigrationNode savedNode(NodeFactory<? extends NodeModel> factory, boolean connected,
            Map<String, String> pairs) throws Exception {
        // The plugin is started before any node model is created from a factory.
        Plugin.start();
        NodeSettings settings = new NodeSettings("model");
        // Saving a fresh model gives the full set of default settings under "model".
        factory.createNodeModel().hostSaveSettings(settings);
        // The first port is always unconnected. The second port's connection state is what the
        // caller sets.
        return new MigrationNode(factory.getClass(),
                List.of(new MigrationNode.Port(false), new MigrationNode.Port(connected)),
                Map.of("model", Settings.apply(settings, pairs)));
    }

    /** The new node's model loads the migrated settings. */
    private static void assertLoads(Migration migration) throws Exception {
        NodeModel model = migration.getFactoryClass().getDeclaredConstructor().newInstance().createNodeModel();
        // Loading fails with an exception if a migrated setting is missing or has the wrong type,
        // and that fails the test.
        model.hostLoadSettings(migration.getSettings().get("model"));
    }

    @Test
    void mapViewerBecomesMapViewer2WhoseModelLoadsTheSettings() throws Exception {
        NodeMigrationRule rule = new V28MapViewerMigrationRule();
        Migration migration = rule.hostMigrate(savedNode(new MapViewerNodeFactory(), true,
                Map.of("settingCoordinateInputColumn", "place")));
        assertEquals(MapViewer2NodeFactory.class, migration.getFactoryClass());
        // Port connections are carried over to the new node.
        assertTrue(migration.arePortsAssociated());
        assertEquals("place", migration.getSettings().get("model").getString("settingCoordinateInputColumn"));
        assertLoads(migration);
        // The map viewer rule does not apply to regex extractor nodes and returns null for them.
        assertNull(rule.hostMigrate(savedNode(new RegexExtractorNodeFactory(), true, Map.of())));
    }

    @Test
    void regexExtractorWithTableBecomesRegexExtractor2AndWarnsOfRowIds() throws Exception {
        NodeMigrationRule rule = new V28RegexExtractorMigrationRule();
        // Row mapping with a capturing pattern, a combination the new node's model must be able to
        // load.
        Migration migration = rule.hostMigrate(savedNode(new RegexExtractorNodeFactory(), true,
                Map.of("mapping", "ROWS", "pattern", "(\\d+)")));
        assertEquals(RegexExtractor2NodeFactory.class, migration.getFactoryClass());
        assertLoads(migration);
        MigrationNode withWarning = savedNode(new RegexExtractorNodeFactory(), true, Map.of("mapping", "ROWS"));
        // The result is ignored here. Only the messages the rule adds to the node are checked.
        rule.hostMigrate(withWarning);
        assertEquals(MigrationMessage.Severity.WARNING, withWarning.getMessages().get(0).severity());
        // The warning concerns row ids and gives an example id in the "Row1#0" form.
        assertTrue(withWarning.getMessages().get(0).text().contains("Row1#0"));

        MigrationNode columns = savedNode(new RegexExtractorNodeFactory(), true, Map.of("mapping", "COLUMNS"));
        // Column mapping migrates without any message.
        rule.hostMigrate(columns);
        assertTrue(columns.getMessages().isEmpty());
        // text mode (no table connected) stays as it is
        assertNull(rule.hostMigrate(savedNode(new RegexExtractorNodeFactory(), false, Map.of())));
    }

}
