package ws.alnodex.nodes.extraction.location.source;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.IPreferenceStore;
import org.knime.core.node.NodeLogger;

import ws.alnodex.extraction.location.LocationSource;
import ws.alnodex.extraction.location.sources.CombinedLocationSource;
import ws.alnodex.nodes.AlnodexPluginActivator;

/**
 * <p>
 * Access all available {@link LocationSourceFactory}s via {@link #getFactories()}.
 * </p>
 * <p />
 * Reads the attribute <code>LocationSourceFactory</code> from the configured extension
 * <code>ws.alnodex.nodes.LocationSourceFactory</code>.
 * 
 * 
 */
@Deprecated
public final class LocationSourceRegistry {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(LocationSourceRegistry.class);

    /** The extension point ID. */
    private static final String EXTENSION_POINT_ID = "ws.alnodex.nodes.LocationSourceFactory";

    /** The attribute containing the instance. */
    private static final String ATTRIBUTE_LOCATION_SOURCE_FACTORY = "LocationSourceFactory";

    /**
     * Built while the class initializes, so an exception thrown by loadFactories makes the class
     * unusable.
     */
    private static final Map<String, LocationSourceFactory> FACTORIES = loadFactories();

    private LocationSourceRegistry() {
        // no instances.
    }
    
    private static Map<String, LocationSourceFactory> loadFactories() {
        Map<String, LocationSourceFactory> factories = new HashMap<>();

        final IExtensionRegistry reg = Platform.getExtensionRegistry();
        final IExtensionPoint point = reg.getExtensionPoint(EXTENSION_POINT_ID);
        // A missing extension point, or an element without the attribute, fails the whole
        // registry. A factory that fails to instantiate is only logged and skipped.
        if (point != null) {
            for (final IConfigurationElement element : point.getConfigurationElements()) {
                final String factory = element.getAttribute(ATTRIBUTE_LOCATION_SOURCE_FACTORY);
                if (factory != null && !factory.isEmpty()) {
                    try {
                        final LocationSourceFactory instance =
                                (LocationSourceFactory)element
                                        .createExecutableExtension(ATTRIBUTE_LOCATION_SOURCE_FACTORY);
                        LOGGER.debug("Added LocationSourceFactory '" + instance.getTypeIdentifier() + "'.");
                        // When two factories share a type identifier, the one registered later
                        // replaces the earlier one.
                        factories.put(instance.getTypeIdentifier(), instance);
                    } catch (final Exception e) {
                        LOGGER.error("Could not instantiate '" + factory + "'.", e);
                    }
                } else {
                    throw new IllegalStateException("Extension is missing attribute '" + ATTRIBUTE_LOCATION_SOURCE_FACTORY
                            + "'.");
                }
            }
        } else {
            throw new IllegalStateException("No extension for '" + EXTENSION_POINT_ID + "'.");
        }

        // Read-only afterwards, so getFactories hands out a view that callers cannot modify.
        return Collections.unmodifiableMap(factories);
    }

    /**
     * @return The available {@link LocationSourceFactory}s.
     */
    public static Collection<LocationSourceFactory> getFactories() {
        return FACTORIES.values();
    }

    /**
     * @param identifer A specific indentifier for a {@link LocationSourceFactory}.
     * @return The factory which is identified by the supplied identifier, or <code>null</code>.
     */
    public static LocationSourceFactory getByTypeIdentifier(String identifer) {
        // Returns null for an unknown identifier.
        return FACTORIES.get(identifer);
    }

    /**
     * <p>
     * Puts together a {@link LocationSource} based on a given setting.
     * </p>
     * 
     * @param setting The settings used for init of the source.
     * @return The instance, or <code>null</code> when no factory has the setting's identifier.
     */
    public static LocationSource getSource(LocationSourceSetting setting) {
        String identifer = setting.getTypeIdentifier();
        LocationSourceFactory factory = getByTypeIdentifier(identifer);
        // An unknown identifier gives null, which createCombinedLocationSource skips with a warning.
        if (factory == null) {
            return null;
        }
        return factory.createLocationSource(setting);
    }

    /**
     * <p>
     * Creates an activated <code>LocationSource</code> based on all settings activated in the location source settings.
     * </p>
     * 
     * @return The concluded <code>LocationSource</code>.
     */
    public static LocationSource createCombinedLocationSource() {
        Collection<LocationSource> sources = new ArrayList<LocationSource> ();
    	IPreferenceStore preferenceStore = AlnodexPluginActivator.getDefault().getPreferenceStore();
    	// The lookup depends on this exact key string.
    	String prefString = preferenceStore.getString("ws.palldian.locationSources");
    	List<LocationSourceSetting> settings = LocationSourceSettings.getSettings(prefString);
    	for (LocationSourceSetting setting : settings) {
    		// Inactive settings are skipped without any check of their factory.
    		if (setting.isActive()) {
    			LocationSource locationSource = getSource(setting);
    			// Null when the setting's factory is missing or returns null from createLocationSource.
    			if (locationSource != null) {
    				sources.add(locationSource);
    			} else {
    				LOGGER.warn("Could not create LocationSource for '" + setting.getTitle() + "', factory class '" + setting.getTypeIdentifier() + "' is missing.");
    			}
			}
    	}
    	
    	// Fails when no setting is active or none produced a source, so callers never receive an
    	// empty combined source.
    	if (sources.isEmpty()) {
    		throw new IllegalStateException("No LocationSources are enabled, thus no locations can be extracted. Please check the settings and activate at least one LocationSource.");
    	}
    	
        return new CombinedLocationSource(CombinedLocationSource.QueryMode.COMBINE, sources);
    }
    
}
