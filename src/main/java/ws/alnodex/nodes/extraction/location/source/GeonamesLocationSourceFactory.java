/*
 * Builds GeoNames location sources from a setting's user name property and gives the wizard page
 * that edits that property. The page takes the name already stored, if any, as its starting text
 * and counts as complete while the text is not blank. getSettings writes the trimmed text back
 * into the setting's properties. It reads the text field made in createControl, so it must run
 * after the page's control exists.
 */
package ws.alnodex.nodes.extraction.location.source;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ws.alnodex.extraction.location.LocationSource;
import ws.alnodex.extraction.location.sources.GeonamesLocationSource;
import ws.alnodex.nodes.extraction.location.source.preferences.AbstractSourceSettingWizardPage;

/**
 * <p>
 * The {@link LocationSourceFactory} of the GeoNames web API (contributed in plugin.xml); its one
 * property is the GeoNames user name.
 * </p>
 */
@Deprecated
public final class GeonamesLocationSourceFactory implements LocationSourceFactory {

    /** The type identifier. */
    public static final String TYPE_IDENTIFIER = "geonames";

    /** The property holding the GeoNames user name. */
    public static final String PROPERTY_USERNAME = "username";

    @Override
    public String getTypeIdentifier() {
        return TYPE_IDENTIFIER;
    }

    @Override
    public String getReadableDescription() {
        return "GeoNames web service (needs a free GeoNames user name)";
    }

    @Override
    public Image getIcon() {
        return null;
    }

    @Override
    public LocationSource createLocationSource(LocationSourceSetting settings) {
        // Takes the user name stored under PROPERTY_USERNAME, the key that
        // UsernamePage.getSettings writes, and passes it on as it is, even when the key is absent.
        return GeonamesLocationSource.newCachedLocationSource(settings.getProperties().get(PROPERTY_USERNAME));
    }

    @Override
    public SourceSettingWizardPage getWizardPage(LocationSourceSetting settings) {
        // A null setting gives a page with no starting name, so its field starts empty and the
        // page starts incomplete.
        return new UsernamePage(settings != null ? settings.getProperties().get(PROPERTY_USERNAME) : null);
    }

    /** The page asking for the user name; complete when one is entered. */
    private static final class UsernamePage extends AbstractSourceSettingWizardPage {

        private final String initialUsername;
        private Text usernameInput;

        UsernamePage(String initialUsername) {
            this.initialUsername = initialUsername;
            // An existing non-blank name makes the page complete at once, so the wizard can finish
            // without typing. A name of only spaces counts as blank.
            setPageComplete(initialUsername != null && !initialUsername.isBlank());
        }

        @Override
        public void createControl(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout(2, false));
            setControl(composite);
            new Label(composite, SWT.NONE).setText("GeoNames user name:");
            usernameInput = new Text(composite, SWT.BORDER);
            usernameInput.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            if (initialUsername != null) {
                usernameInput.setText(initialUsername);
            }
            // Recomputes completeness on every edit. A text that is not blank stays non-empty
            // after the trim in getSettings, so a complete page never stores an empty name.
            usernameInput.addModifyListener(e -> setPageComplete(!usernameInput.getText().isBlank()));
        }

        @Override
        public void getSettings(LocationSourceSetting settings) {
            // The name is trimmed before storing, e.g. "  name  " becomes "name".
            settings.getProperties().put(PROPERTY_USERNAME, usernameInput.getText().trim());
        }

    }

}
