/*
 * Serializer for port object types that must never be written to or read from a workflow on disk.
 * Both methods throw IllegalStateException every time, so any attempt to persist or restore such a
 * port fails at runtime. ITextClassifierPortObject's Serializer uses it by subclassing.
 */
package ws.alnodex.nodes.classification.text;

import java.io.IOException;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortObjectZipInputStream;
import org.knime.core.node.port.PortObjectZipOutputStream;

/**
 * De/serialization methods for types that should not be stored (or loaded) from disk.
 *
 */
public class NoOpPortObjectSerializer<PO extends PortObject> extends PortObject.PortObjectSerializer<PO> {

    @Override
    public void savePortObject(PO portObject, PortObjectZipOutputStream out, ExecutionMonitor exec) throws IOException,
            CanceledExecutionException {
        throw new IllegalStateException("This PortObject is not intended to be saved.");
    }

    @Override
    public PO loadPortObject(PortObjectZipInputStream in, PortObjectSpec spec, ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
        throw new IllegalStateException("This PortObject is not intended to be loaded.");
    }

}
