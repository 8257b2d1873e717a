/* Part of the host example, which does KNIME's part here: starts the plug-in as OSGi would and reads its plugin.xml. */
package hostexample;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.jar.Manifest;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.knime.core.data.DataCell;
import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeModel;
import org.knime.distance.category.DistanceCategoryFactory;
import org.knime.distance.category.GenericDistanceNodeFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.Constants;
import org.osgi.framework.connect.FrameworkUtilHelper;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.service.url.AbstractURLStreamHandlerService;
import org.osgi.service.url.URLConstants;
import org.osgi.service.url.URLStreamHandlerService;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The plug-in as the host sees it: its bundle root (with META-INF/MANIFEST.MF and plugin.xml),
 * started once per process.
 */
public final class Plugin {

    private static Plugin instance;

    private final Path bundleRoot;
    private final Document pluginXml;
    private final Framework framework;

    private Plugin(Path bundleRoot, Path stateDir) throws Exception {
        this.bundleRoot = bundleRoot;
        try (InputStream in = new FileInputStream(bundleRoot.resolve("plugin.xml").toFile())) {
            this.pluginXml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        }
        // The served Equinox framework gives the bundle context (data area, services).
        FrameworkFactory factory = ServiceLoader.load(FrameworkFactory.class).iterator().next();
        framework = factory.newFramework(Map.of(Constants.FRAMEWORK_STORAGE, stateDir.toString()));
        framework.init();
        framework.start();
        // The proxy service that Eclipse's core.net bundle registers.
        framework.getBundleContext().registerService(IProxyService.class, new ProxyService(), null);
        // The activator named in the manifest is created and started, as OSGi does.
        Manifest manifest;
        try (InputStream in = new FileInputStream(bundleRoot.resolve("META-INF/MANIFEST.MF").toFile())) {
            manifest = new Manifest(in);
        }
        String activatorClass = manifest.getMainAttributes().getValue(Constants.BUNDLE_ACTIVATOR);
        BundleActivator activator =
                (BundleActivator) Class.forName(activatorClass).getDeclaredConstructor().newInstance();
        activator.start(framework.getBundleContext());
        String bundleId = manifest.getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME).split(";")[0];
        // Platform.getExtensionRegistry() answers from plugin.xml: the served Equinox registry
        // holding this bundle's contribution.
        Object token = new Object();
        IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
        try (InputStream in = new FileInputStream(bundleRoot.resolve("plugin.xml").toFile())) {
            registry.addContribution(in, ContributorFactorySimple.createContributor(bundleId), false,
                    "plugin.xml", null, token);
        }
        RegistryFactory.setDefaultRegistryProvider(() -> registry);
        // platform:/plugin/BUNDLE/PATH URLs resolve to the plug-in's resources, through a URL
        // handler service of the framework (which serves URL protocols), as Eclipse registers one.
        String prefix = "/plugin/" + bundleId + "/";
        ClassLoader loader = activator.getClass().getClassLoader();
        framework.getBundleContext().registerService(URLStreamHandlerService.class,
                new AbstractURLStreamHandlerService() {
                    @Override
                    public URLConnection openConnection(URL url) throws IOException {
                        URL resource = url.getPath().startsWith(prefix)
                                ? loader.getResource(url.getPath().substring(prefix.length())) : null;
                        if (resource == null) {
                            throw new FileNotFoundException(url.toString());
                        }
                        return resource.openConnection();
                    }
                }, new Hashtable<>(Map.of(URLConstants.URL_HANDLER_PROTOCOL, new String[] {"platform"})));
        // The preference initializers of plugin.xml set the defaults, as Eclipse runs them.
        for (Element initializer : extensions("org.eclipse.core.runtime.preferences")) {
            if (initializer.getTagName().equals("initializer")) {
                ((AbstractPreferenceInitializer) Class.forName(initializer.getAttribute("class"))
                        .getDeclaredConstructor().newInstance()).initializeDefaultPreferences();
            }
        }
    }

    /**
     * Starts the plug-in once: the bundle root is the system property <code>alnodex.bundle</code>
     * or the working directory; the framework's state (the plug-in's preferences among it) lies in
     * <code>alnodex.state</code>, by default <code>target/host-state</code> under the bundle root.
     *
     * @return The started plug-in.
     * @throws Exception When it cannot start.
     */
    public static synchronized Plugin start() throws Exception {
        if (instance == null) {
            Path root = Path.of(System.getProperty("alnodex.bundle", ".")).toAbsolutePath().normalize();
            Path state = Path.of(System.getProperty("alnodex.state", root.resolve("target/host-state").toString()));
            instance = new Plugin(root, state);
        }
        return instance;
    }

    /** @return The bundle root. */
    public Path getBundleRoot() {
        return bundleRoot;
    }

    /** @return The stopped-at-exit framework. */
    Framework getFramework() {
        return framework;
    }

    /**
     * @param point The extension point id.
     * @return The top-level elements of all extensions of that point.
     */
    public List<Element> extensions(String point) {
        List<Element> elements = new ArrayList<>();
        NodeList extensions = pluginXml.getElementsByTagName("extension");
        for (int i = 0; i < extensions.getLength(); i++) {
            Element extension = (Element) extensions.item(i);
            if (point.equals(extension.getAttribute("point"))) {
                NodeList children = extension.getChildNodes();
                for (int j = 0; j < children.getLength(); j++) {
                    if (children.item(j) instanceof Element child) {
                        elements.add(child);
                    }
                }
            }
        }
        return elements;
    }

    /** @return The factory class names of the registered nodes, then of the distance measures. */
    public List<String> nodeFactories() {
        List<Element> nodes = extensions("org.knime.workbench.repository.nodes");
        nodes.addAll(extensions("org.knime.distance.measures"));
        return nodes.stream().map(e -> e.getAttribute("factory-class")).toList();
    }

    /** @return The registered cell classes by simple name. */
    @SuppressWarnings("unchecked")
    public Map<String, Class<? extends DataCell>> cellTypes() throws ClassNotFoundException {
        Map<String, Class<? extends DataCell>> types = new HashMap<>();
        for (Element dataType : extensions("org.knime.core.DataType")) {
            Class<?> cellClass = Class.forName(dataType.getAttribute("cellClass"));
            types.put(cellClass.getSimpleName(), (Class<? extends DataCell>) cellClass);
        }
        return types;
    }

    /**
     * Finds a registered node by its factory's class name, simple name, or simple name without
     * "NodeFactory" or "Factory" (case-insensitive); a distance measure's node is the generic
     * distance node of its factory.
     *
     * @param name The node's name.
     * @return A new factory.
     * @throws IllegalArgumentException When no registered node has that name.
     */
    public NodeFactory<NodeModel> factory(String name) throws ReflectiveOperationException {
        for (String factoryClass : nodeFactories()) {
            String simple = factoryClass.substring(factoryClass.lastIndexOf('.') + 1);
            if (factoryClass.equals(name) || simple.equalsIgnoreCase(name)
                    || simple.equalsIgnoreCase(name + "NodeFactory") || simple.equalsIgnoreCase(name + "Factory")) {
                Object factory = Class.forName(factoryClass).getDeclaredConstructor().newInstance();
                @SuppressWarnings("unchecked")
                NodeFactory<NodeModel> node = factory instanceof DistanceCategoryFactory
                        ? new GenericDistanceNodeFactory<>(factoryClass) : (NodeFactory<NodeModel>) factory;
                return node;
            }
        }
        throw new IllegalArgumentException("No node named " + name + " is registered; see the list command.");
    }

    /**
     * Gives <code>FrameworkUtil.getBundle</code> the bundle of the plug-in's classes, as OSGi does:
     * the started framework (whose context the activator got). Registered in META-INF/services.
     */
    public static final class BundleHelper implements FrameworkUtilHelper {
        @Override
        public Optional<Bundle> getBundle(Class<?> classFromBundle) {
            Plugin plugin = instance;
            return plugin != null && classFromBundle.getName().startsWith("ws.alnodex.")
                    ? Optional.of(plugin.framework) : Optional.empty();
        }
    }

}
