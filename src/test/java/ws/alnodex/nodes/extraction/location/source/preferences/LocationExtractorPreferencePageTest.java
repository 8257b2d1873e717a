/*
 * Drives the location source preference page and the wizard for adding a source through real SWT
 * widgets. The page test seeds the plugin's preference store with one serialized source and checks
 * that the table row shows its title and active flag. It then clears the flag and checks that
 * performOk writes the serialized form back. The wizard test fills in its first three pages by
 * setting widget values and firing events, and checks that finishing waits for the user name. find
 * walks the control tree to locate widgets, and close disposes the shell and restores the default
 * preference so that tests do not share state.
 */
package ws.alnodex.nodes.extraction.location.source.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import hostexample.Plugin;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.extraction.location.source.LocationSourceRegistry;
import ws.alnodex.nodes.extraction.location.source.LocationSourceSetting;
import ws.alnodex.nodes.extraction.location.source.LocationSourceSettings;

class LocationExtractorPreferencePageTest {

    /**
     * Each test assigns this field so that close can dispose it after the test.
     */
    private Shell shell;

    @AfterEach
    void close() {
        shell.dispose();
        // Resetting the preference to its default undoes the value seeded by the page test.
        AlnodexPluginActivator.getDefault().getPreferenceStore().setToDefault(LocationSourcePreferenceInitializer.PREF_NAME);
    }

    /**
     * Adds control itself first if it matches, then the matches from each child in order, so
     * get(0) is the first matching widget in pre-order.
     */
    private static <T extends Control> List<T> find(Control control, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(control)) {
            found.add(type.cast(control));
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                found.addAll(find(child, type));
            }
        }
        return found;
    }

    @Test
    void pageListsTheStoredSourcesAndStoresTheirActiveFlags() throws Exception {
        Plugin.start();
        IPreferenceStore store = AlnodexPluginActivator.getDefault().getPreferenceStore();
        // The list is serialized through getStringValue, so the page must read back exactly this
        // one setting.
        store.setValue(LocationSourcePreferenceInitializer.PREF_NAME, LocationSourceSettings.getStringValue(List.of(
                new LocationSourceSetting("geonames", "My GeoNames", true, new HashMap<>(Map.of("username", "me"))))));
        shell = new Shell(Display.getDefault());
        LocationExtractorPreferencePage page = new LocationExtractorPreferencePage();
        page.init(null);
        page.createControl(shell);
        Table table = find(page.getControl(), Table.class).get(0);
        assertEquals("My GeoNames", table.getItem(0).getText());
        assertTrue(table.getItem(0).getChecked());

        // The check mark is cleared and the backing setting's flag is set to false, so performOk
        // has an inactive setting to store.
        table.getItem(0).setChecked(false);
        ((LocationSourceSetting) table.getItem(0).getData()).setActive(false);
        page.performOk();
        // Each source is one newline-terminated line of tab-separated fields: the active flag as
        // 0, the title, the type identifier, and the properties as key§§value.
        assertEquals("0\tMy GeoNames\tgeonames\tusername§§me\n", store.getString(LocationSourcePreferenceInitializer.PREF_NAME));
    }

    @Test
    void wizardMakesASettingOfTheChosenTypeNameAndUsername() throws Exception {
        Plugin.start();
        shell = new Shell(Display.getDefault());
        LocationSourceWizard wizard = new LocationSourceWizard(LocationSourceRegistry.getFactories());
        WizardDialog dialog = new WizardDialog(shell, wizard);
        dialog.create();
        Button geonames = find(wizard.getPages()[0].getControl(), Button.class).get(0);
        assertTrue(geonames.getText().startsWith("GeoNames"));
        geonames.setSelection(true);
        // SWT's setSelection does not notify listeners, so the selection event is sent by hand to
        // let the wizard register the chosen type.
        geonames.notifyListeners(SWT.Selection, new Event());
        Text title = find(wizard.getPages()[1].getControl(), Text.class).get(0);
        title.setText("Public GeoNames");
        // After setText, a KeyUp event is fired so that the page's key listener sees the new
        // title.
        title.notifyListeners(SWT.KeyUp, new Event());
        assertTrue(!wizard.canFinish()); // the user name is missing
        // Setting the user name text is enough here for canFinish to turn true; no event is fired.
        find(wizard.getPages()[2].getControl(), Text.class).get(0).setText("someone");
        assertTrue(wizard.canFinish());
        wizard.performFinish();
        // The setting is read only after performFinish has run.
        LocationSourceSetting setting = wizard.getSetting();
        assertEquals("Public GeoNames", setting.getTitle());
        assertEquals("geonames", setting.getTypeIdentifier());
        assertEquals(Map.of("username", "someone"), setting.getProperties());
    }

}
