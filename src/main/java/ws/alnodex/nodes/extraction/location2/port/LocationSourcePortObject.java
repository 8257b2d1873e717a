/*
 * Carries a location source spec between nodes as a port object whose whole state lives in that
 * spec. Saving writes no content, and loading only takes back the spec the framework hands in, so
 * that spec must be an AbstractLocationSourcePortObjectSpec.
 */
package ws.alnodex.nodes.extraction.location2.port;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;
import org.knime.core.node.port.AbstractSimplePortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.node.port.PortTypeRegistry;

/**
 * Port object carrying an {@link AbstractLocationSourcePortObjectSpec}.
 */
public final class LocationSourcePortObject extends AbstractSimplePortObject {

    public static final class Serializer extends
            AbstractSimplePortObjectSerializer<LocationSourcePortObject> {
    }

    /**
     * Port type registered for this class, used when nodes declare ports that carry it.
     */
    public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(
            LocationSourcePortObject.class);

    private AbstractLocationSourcePortObjectSpec spec;

    /**
     * Used when the port object is restored; spec stays null until load sets it.
     */
    public LocationSourcePortObject() {
    }

    public LocationSourcePortObject(AbstractLocationSourcePortObjectSpec spec) {
        this.spec = spec;
    }

    @Override
    public String getSummary() {
        return spec.getSummary();
    }

    @Override
    public AbstractLocationSourcePortObjectSpec getSpec() {
        return spec;
    }

    @Override
    protected void save(ModelContentWO model, ExecutionMonitor exec) throws CanceledExecutionException {
        // nothing to save; the state is held by the spec
    }

    @Override
    protected void load(ModelContentRO model, PortObjectSpec spec, ExecutionMonitor exec) throws InvalidSettingsException, CanceledExecutionException {
        // The cast throws ClassCastException if the framework passes a spec of any other type.
        this.spec = (AbstractLocationSourcePortObjectSpec) spec;
    }

}
