package ws.alnodex.nodes;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * A {@link StringFieldEditor} that stores its text without leading and trailing white space, so
 * that keys pasted with blanks or line breaks still work.
 */
public class TrimmingStringFieldEditor extends StringFieldEditor {

    /**
     * @param name The preference key.
     * @param labelText The label.
     * @param parent The parent of the label and text field.
     */
    public TrimmingStringFieldEditor(String name, String labelText, Composite parent) {
        super(name, labelText, parent);
    }

    @Override
    public String getStringValue() {
        return super.getStringValue().trim();
    }

    @Override
    protected void doStore() {
        getPreferenceStore().setValue(getPreferenceName(), getStringValue());
    }

}
