/* Part of the host example, which does KNIME's part here: opens a preference page of plugin.xml in a JFace preference dialog. */
package hostexample;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.w3c.dom.Element;

/**
 * The <code>prefs</code> command: the page registered under <code>org.eclipse.ui.preferencePages</code>
 * with the given id, name or class (simple name too), in a preference dialog on the plug-in's
 * preference store; OK stores the page's values there.
 */
final class Preferences {

    private Preferences() {
    }

    static void open(Plugin plugin, String name) throws Exception {
        Element page = plugin.extensions("org.eclipse.ui.preferencePages").stream()
                .filter(e -> name.equals(e.getAttribute("id")) || name.equals(e.getAttribute("name"))
                        || e.getAttribute("class").equals(name) || e.getAttribute("class").endsWith("." + name))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("No preference page named " + name));
        IWorkbenchPreferencePage preferencePage = (IWorkbenchPreferencePage) Class.forName(page.getAttribute("class"))
                .getDeclaredConstructor().newInstance();
        preferencePage.init(null);
        preferencePage.setTitle(page.getAttribute("name"));
        Display display = Display.getDefault();
        PreferenceManager manager = new PreferenceManager();
        manager.addToRoot(new PreferenceNode(page.getAttribute("id"), preferencePage));
        PreferenceDialog dialog = new PreferenceDialog(null, manager);
        dialog.open();
        display.dispose();
    }

}
