package ws.alnodex.nodes.extraction.location2.port;

import org.knime.core.node.port.AbstractSimplePortObjectSpec;

import ws.alnodex.extraction.location.LocationSource;

/**
 * The spec of the {@link LocationSourcePortObject}; creates the {@link LocationSource}.
 */
public abstract class AbstractLocationSourcePortObjectSpec extends AbstractSimplePortObjectSpec {

    /**
     * Called by consumers of the port to obtain the source; it may fail, for example while opening
     * a connection.
     */
    public abstract LocationSource createSource() throws Exception;

    /**
     * Used as the summary of the port object that carries this spec.
     */
    protected abstract String getSummary();

}
