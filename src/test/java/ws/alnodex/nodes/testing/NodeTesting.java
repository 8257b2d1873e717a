package ws.alnodex.nodes.testing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.NodeModel;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;

import hostexample.Csv;
import hostexample.Host;
import hostexample.Plugin;

/**
 * Runs nodes in tests the way the host example runs them: the plug-in started, the factory found
 * through plugin.xml, settings applied as key=value pairs, input tables given as CSV lines.
 */
public final class NodeTesting {

    private NodeTesting() {
    }

    /** @return A new model of the registered node with the given name and settings. */
    @SuppressWarnings("unchecked")
    public static <M extends NodeModel> M model(String node, Map<String, String> settings) throws Exception {
        NodeModel model = Plugin.start().factory(node).createNodeModel();
        Host.loadSettings(model, settings);
        return (M) model;
    }

    /** @return The table of the CSV lines, header first. */
    public static BufferedDataTable table(String... csvLines) throws Exception {
        return Csv.parse(List.of(csvLines), Plugin.start().cellTypes());
    }

    /** @return The outputs of configure and then execute on the tables. */
    public static PortObject[] run(NodeModel model, BufferedDataTable... tables) throws Exception {
        PortObjectSpec[] specs = new PortObjectSpec[tables.length];
        for (int i = 0; i < tables.length; i++) {
            specs[i] = tables[i].getDataTableSpec();
        }
        model.hostConfigure(specs);
        return model.hostExecute(tables, new ExecutionContext());
    }

    /** @return The table that the rearranger makes of the input. */
    public static BufferedDataTable rearrange(BufferedDataTable table, ColumnRearranger rearranger) throws Exception {
        ExecutionContext exec = new ExecutionContext();
        return exec.createColumnRearrangeTable(table, rearranger, exec);
    }

    /** @return The cells of one column, row by row. */
    public static List<DataCell> column(BufferedDataTable table, String name) {
        DataTableSpec spec = table.getDataTableSpec();
        int index = spec.findColumnIndex(name);
        List<DataCell> cells = new ArrayList<>();
        for (DataRow row : table) {
            cells.add(row.getCell(index));
        }
        return cells;
    }

    /**
     * Shows a preference page in a shell, types the values into its text fields in order, and
     * presses OK, as a user does in the preference dialog.
     *
     * @return Whether the page accepted the values.
     */
    public static <P extends FieldEditorPreferencePage & IWorkbenchPreferencePage> boolean submitPreferencePage(P page,
            String... values) {
        Shell shell = new Shell(Display.getDefault());
        try {
            page.init(null);
            page.createControl(shell);
            List<Text> fields = texts(page.getControl());
            if (fields.size() != values.length) {
                throw new IllegalStateException("The page has " + fields.size() + " text fields");
            }
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
            return page.performOk();
        } finally {
            shell.dispose();
        }
    }

    private static List<Text> texts(Control control) {
        if (control instanceof Text text) {
            return List.of(text);
        }
        List<Text> texts = new ArrayList<>();
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }

}
