/*
 * Builds a wizard that creates one new location source: pick a factory type, enter a title, then
 * fill in that factory's own settings page if it has one. The constructor asks every factory for a
 * blank page up front and keys the pages by type identifier, and getNextPage reaches only the page
 * for the chosen type. performFinish builds the setting from the chosen type and title, lets the
 * settings page fill it in, and keeps it for getSetting.
 */
package ws.alnodex.nodes.extraction.location.source.preferences;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.extraction.location.source.LocationSourceFactory;
import ws.alnodex.nodes.extraction.location.source.LocationSourceSetting;

/**
 * Wizard for adding a new location source.
 * 
 */
@Deprecated
final class LocationSourceWizard extends Wizard {
    
    /**
     * Page for selecting the source type.
     */
    private final class SourceTypeWizardPage extends WizardPage {
        
        /**
         * Null until a radio button is selected; the outer wizard reads it to pick the settings
         * page and to build the setting.
         */
        private String typeIdentifer;

        public SourceTypeWizardPage() {
            super("Source");
            setTitle("Source type");
            setMessage("Select the type of the location source to add.");
            setPageComplete(false);
        }

        @Override
        public void createControl(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout(1, true));
            setControl(composite);
            
            // add a button for every factory
            for (final LocationSourceFactory factory : factories) {
                Button button = new Button(composite, SWT.RADIO);
                button.setText(factory.getReadableDescription());
                button.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        Button source = (Button)e.getSource();
                        // Radio buttons also fire for the button losing its selection, so only the
                        // newly selected one is recorded.
                        if (source.getSelection()) {
                            typeIdentifer = factory.getTypeIdentifier();
                            setPageComplete(true);
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Page for entering the source title.
     */
    private final class SourceNameWizardPage extends WizardPage {
        
        private Text titleInput;
        
        public SourceNameWizardPage() {
            super("Name");
            setTitle("Source name");
            setMessage("Specify a name for the new location source.");
            setPageComplete(false);
        }

        @Override
        public void createControl(Composite parent) {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new GridLayout(2, false));
            setControl(composite);
            
            Label label = new Label(composite, SWT.NONE);
            label.setText("Arbitrary source title:");
            
            titleInput = new Text(composite, SWT.BORDER);
            GridData gridData = new GridData();
            gridData.grabExcessHorizontalSpace = true;
            gridData.horizontalAlignment = GridData.FILL;
            titleInput.setLayoutData(gridData);
            titleInput.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    // Completion is rechecked on each key release, and the title needs at least
                    // one non-whitespace character; "  " leaves the page incomplete.
                    setPageComplete(titleInput.getText().trim().length() > 0);
                }
            });
        }
    }
    
    private final Collection<LocationSourceFactory> factories;
    private final SourceTypeWizardPage sourcePage = new SourceTypeWizardPage();
    private final SourceNameWizardPage namePage = new SourceNameWizardPage();
    
    /**
     * Maps each type identifier to that factory's page for a new setting, which may be null; two
     * factories sharing an identifier would leave only the later page.
     */
    private final Map<String, LocationSourceFactory.SourceSettingWizardPage> settingPages = 
        new HashMap<String, LocationSourceFactory.SourceSettingWizardPage>();
    
    private LocationSourceSetting setting;

    public LocationSourceWizard(Collection<LocationSourceFactory> factories) {
        this.factories = factories;
        for (LocationSourceFactory f : factories) {
            // Passing null asks each factory for a page for a setting that does not exist yet.
            settingPages.put(f.getTypeIdentifier(), f.getWizardPage(null));
        }
    }
    
    @Override
    public void addPages() {
        addPage(sourcePage);
        addPage(namePage);
        // Every non-null settings page is added so the wizard manages it, though getNextPage
        // reaches only the chosen one.
        for (IWizardPage page : settingPages.values()) {
            if (page != null) {
                addPage(page);
            }
        }
    }

    /**
     * The route is fixed: type, then name, then the chosen type's settings page; the name page has
     * no next page when the type has no settings page, and settings pages have no successor.
     */
    @Override
    public IWizardPage getNextPage(IWizardPage page) {
        if (page == sourcePage) {
            return namePage;
        } else if (page == namePage) {
            // get the setting page for the selected source
            return getSettingPage();
        }
        return null;
    }

    private LocationSourceFactory.SourceSettingWizardPage getSettingPage() {
        return settingPages.get(sourcePage.typeIdentifer);
    }
    
    /**
     * Finish needs a chosen type and a non-blank title, plus a complete settings page when the
     * chosen type has one.
     */
    @Override
    public boolean canFinish() {
        if (sourcePage.isPageComplete() && namePage.isPageComplete()) {
            LocationSourceFactory.SourceSettingWizardPage settingPage = getSettingPage();
            if (settingPage == null || settingPage.isPageComplete()) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean performFinish() {
        // The title is stored untrimmed, as typed; trimming only decides whether the name page is
        // complete.
        setting = new LocationSourceSetting(sourcePage.typeIdentifer, namePage.titleInput.getText());
        LocationSourceFactory.SourceSettingWizardPage settingPage = getSettingPage();
        if (settingPage != null) {
            settingPage.getSettings(setting);
        }
        return true;
    }
    
    /**
     * Get the setting after the wizard is completed.
     */
    public LocationSourceSetting getSetting() {
        // Stays null if the wizard is cancelled, since only performFinish sets it.
        return setting;
    }

    @Override
    public Image getDefaultPageImage() {
        return AlnodexPluginActivator.getDefault().getImage("/resources/1428063440_map_75.png");
    }
    
}
