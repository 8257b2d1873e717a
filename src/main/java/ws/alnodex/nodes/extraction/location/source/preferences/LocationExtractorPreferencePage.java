/*
 * Shows a workbench preference page whose only field is the location source table, bound to the
 * plugin's preference store. The workbench calls init before building the page, so the store is in
 * place when the table editor loads from it.
 */
package ws.alnodex.nodes.extraction.location.source.preferences;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ws.alnodex.nodes.AlnodexPluginActivator;

/**
 * Configuration preference page for the location source.
 * 
 */
@Deprecated
public class LocationExtractorPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    public LocationExtractorPreferencePage() {
        // With the GRID style, the page lays its field editors out in a shared grid whose column
        // count comes from getNumberOfControls.
        super("Alnodex Location Extractor", null, FieldEditorPreferencePage.GRID);
    }

    @Override
    protected void createFieldEditors() {
        LocationSourceTableEditor sourceTableEditor = new LocationSourceTableEditor(getFieldEditorParent());
        addField(sourceTableEditor);
    }

    @Override
    public void init(IWorkbench workbench) {
        setPreferenceStore(AlnodexPluginActivator.getDefault().getPreferenceStore());
    }

}
