/*
 * Preference page where the MapQuest and Google geocoder API keys are entered into the plugin's
 * preference store, each field followed by a link that explains where to obtain a key. init binds
 * the page to that store before the field editors are created. The field editors then read and
 * write it under the same keys that the geocoder node factories read.
 */
package ws.alnodex.nodes.extraction.location;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ws.alnodex.extraction.location.geocoder.MapQuestGeocoder;
import ws.alnodex.nodes.OpenLinkInBrowserSelectionAdapter;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.TrimmingStringFieldEditor;

/**
 * Configuration page for the geocoder API keys.
 */
public class GeocoderPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    public GeocoderPreferencePage() {
        // GRID layout gives each field editor a label column and a field column. Each link
        // therefore needs a filler label before it to land under the text field.
        super(FieldEditorPreferencePage.GRID);
    }

    @Override
    public void init(IWorkbench workbench) {
        // The field editors load from and store to this store, so it must be set before they are
        // created.
        setPreferenceStore(AlnodexPluginActivator.getDefault().getPreferenceStore());
    }

    @Override
    protected void createFieldEditors() {
        // API key config
        addField(new TrimmingStringFieldEditor(MapQuestGeocoder.CONFIG_API_KEY, "MapQuest API key", getFieldEditorParent()));
        new Label(getFieldEditorParent(), SWT.NONE); // Placeholder to fill table layout
        Link mapQuestLink = new Link(getFieldEditorParent(), SWT.NONE);
        mapQuestLink.setText("Get your free MapQuest API key <a href=\"https://developer.mapquest.com/plans\">here</a>.");
        // The shared adapter handles clicks on the link's anchor.
        mapQuestLink.addSelectionListener(OpenLinkInBrowserSelectionAdapter.INSTANCE);

        // The key constant comes from the Google factory, so this field writes the exact entry
        // that factory reads.
        addField(new TrimmingStringFieldEditor(GoogleAddressGeocoderNodeFactory.CONFIG_API_KEY, "Google Maps API key", getFieldEditorParent()));
        new Label(getFieldEditorParent(), SWT.NONE); // Placeholder to fill table layout
        Link googleLink = new Link(getFieldEditorParent(), SWT.NONE);
        googleLink.setText("Get your free Google Maps API key <a href=\"https://developers.google.com/maps/documentation/javascript/get-api-key\">here</a>.");
        googleLink.addSelectionListener(OpenLinkInBrowserSelectionAdapter.INSTANCE);
    }
}
