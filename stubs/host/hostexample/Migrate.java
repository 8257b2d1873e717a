/* Part of the host example, which does KNIME's part here: runs a workflow migration rule of plugin.xml on an old node. */
package hostexample;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettings;
import org.knime.workflow.migration.NodeMigrationRule;
import org.knime.workflow.migration.model.MigrationNode;
import org.w3c.dom.Element;

/**
 * The <code>migrate</code> command: <code>migrate RULE NODE [ports=1,0] [settings.xml | key=value ...]</code>.
 * The old node's model settings are its defaults with the pairs applied (or a saved settings
 * file); <code>ports</code> tells which of its data input ports are connected (by default all).
 * Prints the new node's factory, its model settings as key=value pairs, the migration's messages,
 * and whether the new node's model loads those settings.
 */
final class Migrate {

    private Migrate() {
    }

    /**
     * @return the migration, or null when the rule does not match
     */
    static NodeMigrationRule.Migration migrate(Plugin plugin, String rule, String node, List<String> args)
            throws Exception {
        Element registered = plugin.extensions("org.knime.workflow.migration.NodeMigrationRule").stream()
                .filter(e -> e.getAttribute("class").equals(rule) || e.getAttribute("class").endsWith("." + rule))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No migration rule named " + rule));
        NodeMigrationRule migrationRule = (NodeMigrationRule) Class.forName(registered.getAttribute("class"))
                .getDeclaredConstructor().newInstance();
        NodeFactory<NodeModel> factory = plugin.factory(node);
        NodeModel oldModel = factory.createNodeModel();
        NodeSettings settings = new NodeSettings("model");
        oldModel.hostSaveSettings(settings);
        Map<String, String> pairs = new LinkedHashMap<>();
        String ports = null;
        for (String arg : args) {
            if (arg.startsWith("ports=")) {
                ports = arg.substring("ports=".length());
            } else if (arg.endsWith(".xml")) {
                try (InputStream in = new FileInputStream(arg)) {
                    settings = (NodeSettings) NodeSettings.loadFromXML(in);
                }
            } else {
                pairs.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
            }
        }
        settings = Settings.apply(settings, pairs);
        List<MigrationNode.Port> inputPorts = new ArrayList<>();
        inputPorts.add(new MigrationNode.Port(false)); // the flow variable port
        String[] connected = ports != null ? ports.split(",") : new String[0];
        for (int i = 0; i < oldModel.getNrInPorts(); i++) {
            inputPorts.add(new MigrationNode.Port(i >= connected.length || connected[i].trim().equals("1")));
        }
        MigrationNode migrationNode = new MigrationNode(factory.getClass(), inputPorts, Map.of("model", settings));
        NodeMigrationRule.Migration migration = migrationRule.hostMigrate(migrationNode);
        if (migration == null) {
            System.out.println("The rule does not match this node; it stays as it is.");
            return null;
        }
        System.out.println("factory: " + migration.getFactoryClass().getName());
        NodeSettings newSettings = migration.getSettings().getOrDefault("model", new NodeSettings("model"));
        System.out.println(String.join(" ", Settings.pairs(newSettings)));
        migrationNode.getMessages().forEach(System.out::println);
        NodeModel newModel = migration.getFactoryClass().getDeclaredConstructor().newInstance().createNodeModel();
        newModel.hostLoadSettings(newSettings);
        System.out.println("The new node's model loads these settings.");
        return migration;
    }

}
