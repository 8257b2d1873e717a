/*
 * Describes a text classifier port by the name of the text column it was built on, stored under
 * the key "textColumn" in the port's model content.
 */
package ws.alnodex.nodes.classification.text;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;
import org.knime.core.node.port.AbstractSimplePortObjectSpec;

/**
 * <p>
 * Implementation of TextClassifier Node
 * </p>
 */
public class TextClassifierPortObjectSpec extends AbstractSimplePortObjectSpec {

    private static final String CFG_INPUT_COLUMN = "textColumn";
    private String textColumn;
    
    public static final class Serializer extends AbstractSimplePortObjectSpecSerializer<TextClassifierPortObjectSpec> {        
    }

    /**
     * Leaves the column null until load fills it; the framework's simple-spec serializer creates
     * specs through this no-argument constructor.
     */
    public TextClassifierPortObjectSpec() {
    }

    public TextClassifierPortObjectSpec(String textColumn) {
        this.textColumn = textColumn;
    }
    
    @Override
    protected void save(ModelContentWO model) {
        model.addString(CFG_INPUT_COLUMN, this.textColumn);
    }

    @Override
    protected void load(ModelContentRO model) throws InvalidSettingsException {
        // getString throws InvalidSettingsException when the key is absent.
        this.textColumn = model.getString(CFG_INPUT_COLUMN);
    }

    public String getTextColumn() {
        return textColumn;
    }

}
