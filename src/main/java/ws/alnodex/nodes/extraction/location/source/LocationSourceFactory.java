package ws.alnodex.nodes.extraction.location.source;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Image;

import ws.alnodex.extraction.location.LocationSource;

/**
 * <p>
 * Renders a {@link LocationSource} from a {@link LocationSourceSetting}.
 * </p>
 * <p />
 * Written as extension to 'ws.alnodex.nodes.LocationSourceFactory'.
 * 
 * 
 */
@Deprecated
public interface LocationSourceFactory {

    /**
     * @return The unique identifier determining which type of LocationSource is generated. Also see
     *         {@link LocationSourceSetting#getTypeIdentifier()}
     */
    String getTypeIdentifier();

    /**
     * @return A human readable description that can be presented to the user, e.g. for using in dropdowns.
     */
    String getReadableDescription();
    
    /**
     * @return An optional icon representing the source. May be <code>null</code>.
     */
    Image getIcon();
    
    /**
     * @param settings The settings used for LocationSource setup.
     * @return A LocationSource created from the supplied settings.
     */
	LocationSource createLocationSource(LocationSourceSetting settings);

    /**
     * @return A wizard page being used for configuring the instance.
     * @param settings The location source setting as connected to this page.
     */
    SourceSettingWizardPage getWizardPage(LocationSourceSetting settings);

    /**
     * <p>
     * Interface for getting settings out of a page.
     * </p>
     * 
     * 
     */
    interface SourceSettingWizardPage extends IWizardPage {

        /**
         * <p>
         * Collects the settings browsed by the user on this very page and assigns them to the supplied
         * <code>settings</code>.
         * </p>
         * 
         * @param settings The settings to modify.
         */
        void getSettings(LocationSourceSetting settings);

    }

}
