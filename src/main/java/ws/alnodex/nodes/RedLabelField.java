package ws.alnodex.nodes;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A "field" on a {@link org.eclipse.jface.preference.FieldEditorPreferencePage} that only shows a
 * notice in red across the page's columns; it holds no preference.
 */
public class RedLabelField extends FieldEditor {

    private Label label;

    /**
     * @param parent The page's field editor parent.
     * @param text The notice.
     */
    public RedLabelField(Composite parent, String text) {
        super("", text, parent);
    }

    @Override
    protected void adjustForNumColumns(int numColumns) {
        ((GridData) label.getLayoutData()).horizontalSpan = numColumns;
    }

    @Override
    protected void doFillIntoGrid(Composite parent, int numColumns) {
        label = new Label(parent, SWT.WRAP);
        label.setText(getLabelText());
        label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_RED));
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false, numColumns, 1);
        label.setLayoutData(data);
    }

    @Override
    public int getNumberOfControls() {
        return 1;
    }

    @Override
    protected void doLoad() {
        // a notice holds no preference
    }

    @Override
    protected void doLoadDefault() {
        // a notice holds no preference
    }

    @Override
    protected void doStore() {
        // a notice holds no preference
    }

}
