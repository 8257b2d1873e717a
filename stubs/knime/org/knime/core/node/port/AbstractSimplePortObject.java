/* Stand-in for KNIME's API (org.knime.core.node.port.AbstractSimplePortObject): written from this project's callers. */
package org.knime.core.node.port;

import java.io.IOException;

import javax.swing.JComponent;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContent;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;

/** A port object whose state is saved as model content. */
public abstract class AbstractSimplePortObject implements PortObject {

    /**
     * @param model the target
     * @param exec for progress and cancelation
     * @throws CanceledExecutionException if canceled
     */
    protected abstract void save(ModelContentWO model, ExecutionMonitor exec) throws CanceledExecutionException;

    /**
     * @param model the source
     * @param spec the object's spec
     * @param exec for progress and cancelation
     * @throws InvalidSettingsException if the content is invalid
     * @throws CanceledExecutionException if canceled
     */
    protected abstract void load(ModelContentRO model, PortObjectSpec spec, ExecutionMonitor exec)
        throws InvalidSettingsException, CanceledExecutionException;

    @Override
    public JComponent[] getViews() {
        return new JComponent[0];
    }

    /**
     * Saves the object's model content in one zip entry; loading creates the class that the
     * concrete serializer names as its type argument (no-arg constructor) and loads it.
     *
     * @param <T> the port object class
     */
    public abstract static class AbstractSimplePortObjectSerializer<T extends AbstractSimplePortObject>
        extends PortObjectSerializer<T> {

        @Override
        public void savePortObject(final T portObject, final PortObjectZipOutputStream out, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
            ModelContent content = new ModelContent("port-object");
            portObject.save(content, exec);
            SimpleSerialization.write(content, out);
        }

        @Override
        public T loadPortObject(final PortObjectZipInputStream in, final PortObjectSpec spec, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
            T portObject = SimpleSerialization.newInstanceOfTypeArgument(this, AbstractSimplePortObjectSerializer.class);
            try {
                portObject.load(SimpleSerialization.read(in), spec, exec);
            } catch (InvalidSettingsException e) {
                throw new IOException(e.getMessage(), e);
            }
            return portObject;
        }
    }
}
