/*
 * The host example: a short program that does KNIME's part for this plug-in (KNIME itself is not
 * available here). It starts the plug-in as OSGi would, reads plugin.xml, and runs a node, opens
 * its dialog, and so on. See README.md for the commands.
 */
package hostexample;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.DataAwareNodeDialogPane;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.context.ports.PortsConfiguration;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Entry point of the host example.
 */
public final class Host {

    private Host() {
    }

    /**
     * @param args The command and its arguments.
     * @throws Exception When the command fails unexpectedly.
     */
    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("Commands: list | run NODE [key=value ...] [input.csv ...]"
                    + " | dialog NODE [key=value ...] [input.csv ...] | view NODE DIR | prefs PAGE"
                    + " | migrate RULE NODE [ports=1,0] [settings.xml | key=value ...]");
            System.exit(2);
        }
        Plugin plugin = Plugin.start();
        int status = 0;
        try {
            List<String> rest = List.of(args).subList(1, args.length);
            switch (args[0]) {
                case "list" -> plugin.nodeFactories().forEach(System.out::println);
                case "run" -> status = run(plugin, rest);
                case "dialog" -> dialog(plugin, rest);
                case "view" -> view(plugin, rest.get(0), Path.of(rest.get(1)));
                case "prefs" -> Preferences.open(plugin, rest.get(0));
                case "migrate" -> Migrate.migrate(plugin, rest.get(0), rest.get(1), rest.subList(2, rest.size()));
                default -> {
                    System.err.println("Unknown command " + args[0]);
                    status = 2;
                }
            }
        } catch (Exception e) {
            System.out.println("ERROR: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            status = 1;
        } finally {
            plugin.getFramework().stop();
        }
        System.exit(status);
    }

    /** The key=value pairs of the arguments after the node name. */
    private static Map<String, String> pairs(List<String> args) {
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String arg : args.subList(1, args.size())) {
            int eq = arg.indexOf('=');
            if (eq > 0 && !arg.endsWith(".csv") && !arg.startsWith("@")) {
                pairs.put(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        return pairs;
    }

    /**
     * Connects the inputs, in order, to the ports: a table to the next table port, any other input
     * to the next port of another type; ports left over stay unconnected.
     */
    private static void assign(NodeModel model, List<Object[]> inputs, PortObject[] inObjects,
            PortObjectSpec[] inSpecs) {
        boolean[] used = new boolean[inObjects.length];
        for (Object[] input : inputs) {
            boolean table = input[1] instanceof DataTableSpec;
            for (int i = 0; i < inObjects.length; i++) {
                if (!used[i] && (model.getInPortType(i).getPortObjectClass() == BufferedDataTable.class) == table) {
                    inObjects[i] = (PortObject) input[0];
                    inSpecs[i] = (PortObjectSpec) input[1];
                    used[i] = true;
                    break;
                }
            }
        }
    }

    private static int inputCount(List<String> args) {
        return (int) args.stream().skip(1).filter(arg -> arg.endsWith(".csv") || arg.startsWith("@")).count();
    }

    /**
     * The inputs, each {object, spec}: a CSV file among the arguments after the node name is a
     * table; <code>@NODE[:key=value...]</code> is the output of that node run on the first table,
     * or its spec alone (from configure) when it fails to execute.
     */
    private static List<Object[]> inputs(Plugin plugin, List<String> args) throws Exception {
        List<Object[]> inputs = new ArrayList<>();
        for (String arg : args.subList(1, args.size())) {
            if (arg.endsWith(".csv")) {
                BufferedDataTable table = Csv.read(Path.of(arg), plugin.cellTypes());
                inputs.add(new Object[] {table, table.getDataTableSpec()});
            } else if (arg.startsWith("@")) {
                List<String> node = List.of(arg.substring(1).split(":"));
                NodeModel model = plugin.factory(node.get(0)).createNodeModel();
                loadSettings(model, pairs(node));
                PortObjectSpec spec = model.hostConfigure(new PortObjectSpec[] {(PortObjectSpec) inputs.get(0)[1]})[0];
                PortObject object = null;
                try {
                    object = model.hostExecute(new PortObject[] {(PortObject) inputs.get(0)[0]}, new ExecutionContext())[0];
                } catch (Exception e) {
                    System.out.println("WARNING: " + arg + " gives its spec only: " + e.getMessage());
                }
                inputs.add(new Object[] {object, spec});
            }
        }
        return inputs;
    }

    /**
     * Runs a node as KNIME does: factory, model, default settings saved, the pairs applied, the
     * settings loaded, configure on the input specs, execute, and the outputs printed.
     */
    static int run(Plugin plugin, List<String> args) throws Exception {
        NodeFactory<NodeModel> factory = plugin.factory(args.get(0));
        NodeModel model = factory instanceof ConfigurableNodeFactory<NodeModel> configurable
                ? configurable.hostCreateNodeModel(creationConfig(configurable, inputCount(args)))
                : factory.createNodeModel();
        PortObject[] inObjects = new PortObject[model.getNrInPorts()];
        PortObjectSpec[] inSpecs = new PortObjectSpec[model.getNrInPorts()];
        try {
            assign(model, inputs(plugin, args), inObjects, inSpecs);
            connect(model, inSpecs);
            loadSettings(model, pairs(args));
            model.hostConfigure(inSpecs);
            PortObject[] outputs = model.hostExecute(inObjects, new ExecutionContext());
            printWarning(model);
            for (int i = 0; i < outputs.length; i++) {
                System.out.println("# output " + i);
                System.out.print(outputs[i] instanceof BufferedDataTable table ? Csv.format(table)
                        : outputs[i] + "\n");
            }
            return 0;
        } catch (Exception e) {
            printWarning(model);
            System.out.println("ERROR: " + e.getClass().getSimpleName() + ": " + e.getMessage());
            return 1;
        }
    }

    /**
     * Saves a model's default settings, applies the pairs to them, and loads them back into the
     * model (validated first), as KNIME does when a node's settings change.
     *
     * @param model The model.
     * @param pairs The values to set, by key path.
     * @throws Exception When a key names no setting or the settings are invalid.
     */
    public static void loadSettings(NodeModel model, Map<String, String> pairs) throws Exception {
        NodeSettings settings = new NodeSettings("model");
        model.hostSaveSettings(settings);
        model.hostLoadSettings(Settings.apply(settings, pairs));
    }

    /**
     * Configures a new node on its inputs' specs, as KNIME does when a node is connected: some
     * nodes create settings (e.g. column filters with defaults from the input) only then. A failure
     * here is not reported; the node is configured again after its settings are loaded.
     */
    private static void connect(NodeModel model, PortObjectSpec[] inSpecs) {
        try {
            model.hostConfigure(inSpecs);
        } catch (Exception e) {
            // reported by the configure that follows
        }
    }

    private static void printWarning(NodeModel model) {
        if (model.getWarningMessage() != null) {
            System.out.println("WARNING: " + model.getWarningMessage());
        }
        model.hostFlowVariables().forEach((name, value) -> System.out.println("FLOW VARIABLE: " + name + "=" + value));
    }

    /**
     * The configuration of a configurable node given fewer input tables than it starts with: its
     * optional input groups are removed (first ones first) until the inputs fit, as a user removes
     * unconnected optional ports.
     */
    static NodeCreationConfiguration creationConfig(ConfigurableNodeFactory<NodeModel> factory, int inputs) {
        NodeCreationConfiguration config = factory.createNodeCreationConfig();
        config.getPortConfig().ifPresent(ports -> {
            for (String group : ports.getOptionalGroups()) {
                PortsConfiguration probe = factory.createNodeCreationConfig().getPortConfig().get();
                int before = probe.getInputPorts().length;
                probe.setOptionalPortUsed(group, false);
                if (ports.getInputPorts().length > inputs && probe.getInputPorts().length < before) {
                    ports.setOptionalPortUsed(group, false);
                }
            }
        });
        return config;
    }

    /**
     * Opens a node's dialog on the model's default settings and the inputs' specs; OK prints the
     * dialog's settings as key=value pairs, which run takes.
     */
    static void dialog(Plugin plugin, List<String> args) throws Exception {
        NodeFactory<NodeModel> factory = plugin.factory(args.get(0));
        if (!factory.hostHasDialog()) {
            System.out.println("This node has no dialog.");
            return;
        }
        List<Object[]> inputs = inputs(plugin, args);
        NodeCreationConfiguration config = factory instanceof ConfigurableNodeFactory<NodeModel> configurable
                ? creationConfig(configurable, inputs.size()) : null;
        NodeModel model = config != null ? ((ConfigurableNodeFactory<NodeModel>) factory).hostCreateNodeModel(config)
                : factory.createNodeModel();
        PortObjectSpec[] inSpecs = new PortObjectSpec[model.getNrInPorts()];
        PortObject[] inObjects = new PortObject[model.getNrInPorts()];
        assign(model, inputs, inObjects, inSpecs);
        connect(model, inSpecs);
        NodeSettings settings = new NodeSettings("model");
        model.hostSaveSettings(settings);
        NodeSettings applied = Settings.apply(settings, pairs(args));
        CountDownLatch closed = new CountDownLatch(1);
        SwingUtilities.invokeAndWait(() -> {
            NodeDialogPane dialog = config != null
                    ? ((ConfigurableNodeFactory<NodeModel>) factory).hostCreateDialog(config) : factory.hostCreateDialog();
            try {
                if (dialog instanceof DataAwareNodeDialogPane dataAware) {
                    dataAware.doLoadSettings(applied, inSpecs, inObjects);
                } else {
                    dialog.doLoadSettings(applied, inSpecs);
                }
            } catch (Exception e) {
                System.out.println("ERROR: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                closed.countDown();
                return;
            }
            JFrame frame = new JFrame(args.get(0));
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            JButton ok = new JButton("OK");
            JButton cancel = new JButton("Cancel");
            ok.addActionListener(event -> {
                try {
                    NodeSettings saved = new NodeSettings("model");
                    dialog.doSaveSettings(saved);
                    System.out.println(String.join(" ", Settings.pairs(saved)));
                    frame.dispose();
                } catch (Exception e) {
                    System.out.println("ERROR: " + e.getClass().getSimpleName() + ": " + e.getMessage());
                }
            });
            cancel.addActionListener(event -> frame.dispose());
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(ok);
            buttons.add(cancel);
            frame.getContentPane().add(dialog.getPanel(), BorderLayout.CENTER);
            frame.getContentPane().add(buttons, BorderLayout.SOUTH);
            frame.addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowClosed(java.awt.event.WindowEvent e) {
                    closed.countDown();
                }
            });
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
        });
        closed.await();
    }


    /**
     * Opens a node's views on a model whose internals are loaded from a directory, as KNIME does
     * when a saved, executed workflow is opened; <code>settings.xml</code> in the directory, when
     * present, holds the model's settings.
     */
    static void view(Plugin plugin, String node, Path dir) throws Exception {
        NodeFactory<NodeModel> factory = plugin.factory(node);
        NodeModel model = factory.createNodeModel();
        File settingsFile = dir.resolve("settings.xml").toFile();
        if (settingsFile.isFile()) {
            try (InputStream in = new FileInputStream(settingsFile)) {
                model.hostLoadSettings(NodeSettings.loadFromXML(in));
            }
        }
        model.hostLoadInternals(dir.toFile());
        CountDownLatch closed = new CountDownLatch(factory.hostViewCount());
        for (int i = 0; i < factory.hostViewCount(); i++) {
            int index = i;
            SwingUtilities.invokeAndWait(() -> {
                NodeView<NodeModel> view = factory.createNodeView(index, model);
                view.hostOpen();
                JFrame frame = new JFrame(node + " view " + index);
                frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
                frame.getContentPane().add(view.getComponent());
                if (view.hostMenuBar().getMenuCount() > 0) {
                    frame.setJMenuBar(view.hostMenuBar());
                }
                frame.addWindowListener(new java.awt.event.WindowAdapter() {
                    @Override
                    public void windowClosed(java.awt.event.WindowEvent e) {
                        view.hostClose();
                        closed.countDown();
                    }
                });
                frame.pack();
                frame.setVisible(true);
            });
        }
        closed.await();
    }

}
