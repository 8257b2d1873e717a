package ws.alnodex.nodes;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;
import org.knime.core.node.NodeLogger;

/**
 * Opens the target of a clicked link (the <code>href</code> of an SWT <code>Link</code>) in the
 * system's web browser.
 */
public final class OpenLinkInBrowserSelectionAdapter extends SelectionAdapter {

    /** The shared instance; it holds no state. */
    public static final OpenLinkInBrowserSelectionAdapter INSTANCE = new OpenLinkInBrowserSelectionAdapter();

    private static final NodeLogger LOGGER = NodeLogger.getLogger(OpenLinkInBrowserSelectionAdapter.class);

    private OpenLinkInBrowserSelectionAdapter() {
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (e.text != null && !e.text.isEmpty() && !Program.launch(e.text)) {
            LOGGER.warn("No program opens " + e.text);
        }
    }

}
