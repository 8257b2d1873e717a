package ws.alnodex.nodes;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * XPath helpers of the plug-in.
 */
public final class XPathUtils {

    private XPathUtils() {
        // utility class
    }

    /**
     * Evaluates an XPath expression.
     *
     * @param item The node or document to evaluate on.
     * @param expression The XPath expression.
     * @param returnType The result type, one of {@link javax.xml.xpath.XPathConstants}.
     * @return The result.
     * @throws IllegalArgumentException When the expression is invalid.
     */
    public static Object xPath(Object item, String expression, QName returnType) {
        try {
            return XPathFactory.newInstance().newXPath().evaluate(expression, item, returnType);
        } catch (XPathExpressionException e) {
            throw new IllegalArgumentException("Invalid XPath expression: " + expression, e);
        }
    }

}
