/*
 * Adds a grid-laid preference page that edits the Bibsonomy API key and login in the plugin's
 * preference store. The node model wraps this same store as a Configuration for the Bibsonomy
 * service. A notice at the top says the page concerns only the deprecated node.
 */
package ws.alnodex.nodes.retrieval.ranking;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.RedLabelField;
import ws.alnodex.nodes.TrimmingStringFieldEditor;

@Deprecated
public class RankingServicesPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    public RankingServicesPreferencePage() {
        super(FieldEditorPreferencePage.GRID);
    }

    @Override
    public void init(IWorkbench workbench) {
        // The store must be set before createFieldEditors runs, so the editors load and save
        // against the plugin's store.
        setPreferenceStore(AlnodexPluginActivator.getDefault().getPreferenceStore());
    }

    @Override
    protected void createFieldEditors() {
        addField(new RedLabelField(getFieldEditorParent(),
                "ATTENTION: These settings are only for the DEPRECATED “Ranking Services” node. "
                        + "\nThe new Ranking Services node has an integrated configuration dialog. "
                        + "\nThese settings are thus no longer needed and will be ignored!"));
        // The key strings here are the names under which these values are stored in the plugin
        // preference store.
        addField(new TrimmingStringFieldEditor("api.bibsonomy.key", "Bibsonomy API key", getFieldEditorParent()));
        addField(new TrimmingStringFieldEditor("api.bibsonomy.login", "Bibsonomy login", getFieldEditorParent()));
    }

}
