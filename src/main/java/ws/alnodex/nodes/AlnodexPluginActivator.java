package ws.alnodex.nodes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The activator of the plug-in: holds the shared instance, the plug-in's preference store and its
 * images, and performs the licence checks.
 */
public class AlnodexPluginActivator implements BundleActivator {

    /** The plug-in's bundle id. */
    public static final String PLUGIN_ID = "ws.alnodex.nodes";

    /** The name of the file in the bundle's data area that holds the preferences. */
    static final String PREFERENCES_FILE = "preferences.ini";

    private static final NodeLogger LOGGER = NodeLogger.getLogger(AlnodexPluginActivator.class);

    private static AlnodexPluginActivator plugin;

    private final Map<String, Image> images = new ConcurrentHashMap<>();

    private BundleContext context;

    private PreferenceStore preferenceStore;

    /**
     * Created by the framework when the bundle is loaded.
     */
    public AlnodexPluginActivator() {
        plugin = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        this.context = context;
        plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        if (preferenceStore != null && preferenceStore.needsSaving()) {
            preferenceStore.save();
        }
        images.values().forEach(Image::dispose);
        images.clear();
        plugin = null;
        this.context = null;
    }

    /**
     * @return The shared instance, or <code>null</code> when the bundle is not started.
     */
    public static AlnodexPluginActivator getDefault() {
        return plugin;
    }

    /**
     * @return The bundle of this plug-in.
     */
    public Bundle getBundle() {
        return context.getBundle();
    }

    /**
     * @return The preference store of this plug-in, persisted to a file in the bundle's data area;
     *         every change is saved at once.
     */
    public synchronized IPreferenceStore getPreferenceStore() {
        if (preferenceStore == null) {
            File file = context.getDataFile(PREFERENCES_FILE);
            preferenceStore = new PreferenceStore(file.getAbsolutePath());
            if (file.isFile()) {
                try {
                    preferenceStore.load();
                } catch (IOException e) {
                    LOGGER.warn("Could not read the preferences from " + file, e);
                }
            }
            preferenceStore.addPropertyChangeListener(event -> {
                try {
                    preferenceStore.save();
                } catch (IOException e) {
                    LOGGER.warn("Could not save the preferences to " + file, e);
                }
            });
        }
        return preferenceStore;
    }

    /**
     * Gives an image of the plug-in; images are cached and disposed when the bundle stops.
     *
     * @param path The image's path in the plug-in, e.g. <code>/icons/image.png</code>.
     * @return The image, or <code>null</code> when the plug-in holds no image at that path.
     */
    public Image getImage(String path) {
        return images.computeIfAbsent(path, p -> {
            try (InputStream stream = AlnodexPluginActivator.class.getResourceAsStream(p)) {
                return stream != null ? new Image(Display.getDefault(), stream) : null;
            } catch (IOException e) {
                LOGGER.warn("Could not read image " + p, e);
                return null;
            }
        });
    }

    /**
     * Checks that a licence for this plug-in is present. No licence key exists for this build, so
     * the check always refuses.
     *
     * @throws InvalidSettingsException Always: no licence is present.
     */
    public static void checkLicense() throws InvalidSettingsException {
        throw new InvalidSettingsException(
                "No valid licence for the " + PLUGIN_ID + " nodes was found; this node cannot run without one.");
    }

    /**
     * Checks that the licence covers a feature. No licence key exists for this build, so the check
     * always refuses.
     *
     * @param feature The name of the licensed feature.
     * @throws InvalidSettingsException Always: no licence covering the feature is present.
     */
    public static void checkLicenseFeature(String feature) throws InvalidSettingsException {
        throw new InvalidSettingsException("No valid licence for the feature '" + feature + "' of the "
                + PLUGIN_ID + " nodes was found; this node cannot run without one.");
    }

}
