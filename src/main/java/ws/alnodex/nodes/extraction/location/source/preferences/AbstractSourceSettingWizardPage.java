package ws.alnodex.nodes.extraction.location.source.preferences;

import org.eclipse.jface.wizard.WizardPage;

import ws.alnodex.nodes.extraction.location.source.LocationSourceFactory;

/**
 * <p>
 * Base wizard page for {@link LocationSourceFactory.SourceSettingWizardPage}s. It is not required to inherit from this
 * class, this is just a more convenient way, if your wizard page would otherwise only contain some custom controls,
 * because it presets the needed wizard page properties like a title and a description.
 * </p>
 * 
 */
@Deprecated
public abstract class AbstractSourceSettingWizardPage extends WizardPage implements LocationSourceFactory.SourceSettingWizardPage {

    /**
     * Subclasses only add their own controls; the page name "Settings", the title and the message
     * are fixed here, so every source settings page looks the same.
     */
    protected AbstractSourceSettingWizardPage() {
        super("Settings");

        setTitle("Source settings");
        setMessage("Specify source-specific settings for the location source.");
    }

}
