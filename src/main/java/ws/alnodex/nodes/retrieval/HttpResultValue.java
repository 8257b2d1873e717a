/*
 * Defines the data value type for cells that hold an HttpResult, together with a utility factory
 * that gives the type its display name and a globe icon.
 */
package ws.alnodex.nodes.retrieval;

import javax.swing.Icon;

import org.knime.core.data.DataValue;
import org.knime.core.data.ExtensibleUtilityFactory;

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.retrieval.HttpResult;

public interface HttpResultValue extends DataValue {

    /**
     * The framework reads this UTILITY field to get the name and icon for this value type.
     */
    UtilityFactory UTILITY = new HttpResultUtilityFactory();

    HttpResult getHttpResult();


    public static class HttpResultUtilityFactory extends ExtensibleUtilityFactory {

        public HttpResultUtilityFactory() {
            super(HttpResultValue.class);
        }

        private static final Icon ICON = loadIcon(AlnodexPluginActivator.class, "/icons/globe-small-green.png");

        public Icon getIcon() {
            return ICON;
        }

        @Override
        public String getName() {
            return "HTTP Result";
        }
    }
}
