/*
 * Registers the default for the location source preference, so a store with no saved value yields
 * the serialized default settings.
 */
package ws.alnodex.nodes.extraction.location.source.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.extraction.location.source.LocationSourceSettings;

/**
 * Set initial defaults for location source settings.
 * 
 */
@Deprecated
public final class LocationSourcePreferenceInitializer extends AbstractPreferenceInitializer {

    /**
     * The table editor reads and writes the serialized list of sources under this key.
     */
    public static final String PREF_NAME = "ws.palldian.locationSources";

    @Override
    public void initializeDefaultPreferences() {
        IPreferenceStore prefStore = AlnodexPluginActivator.getDefault().getPreferenceStore();
        String stringValue = LocationSourceSettings.getDefaultStringValue();
        prefStore.setDefault(PREF_NAME, stringValue);

    }

}
