/* Stand-in for KNIME's API (org.knime.core.node.port.AbstractSimplePortObjectSpec): written from this project's callers. */
package org.knime.core.node.port;

import java.io.IOException;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContent;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;

/** A port object spec whose state is saved as model content; two specs are equal when they save the same content. */
public abstract class AbstractSimplePortObjectSpec implements PortObjectSpec {

    /** @param model the target */
    protected abstract void save(ModelContentWO model);

    /**
     * @param model the source
     * @throws InvalidSettingsException if the content is invalid
     */
    protected abstract void load(ModelContentRO model) throws InvalidSettingsException;

    private String content() {
        ModelContent content = new ModelContent("spec");
        save(content);
        return content.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj != null && obj.getClass() == getClass() && ((AbstractSimplePortObjectSpec)obj).content().equals(content());
    }

    @Override
    public int hashCode() {
        return content().hashCode();
    }

    /**
     * Saves the spec's model content in one zip entry; loading creates the class that the concrete
     * serializer names as its type argument (no-arg constructor) and loads it.
     *
     * @param <T> the spec class
     */
    public abstract static class AbstractSimplePortObjectSpecSerializer<T extends AbstractSimplePortObjectSpec>
        extends PortObjectSpecSerializer<T> {

        @Override
        public void savePortObjectSpec(final T spec, final PortObjectZipOutputStream out) throws IOException {
            ModelContent content = new ModelContent("spec");
            spec.save(content);
            SimpleSerialization.write(content, out);
        }

        @Override
        public T loadPortObjectSpec(final PortObjectZipInputStream in) throws IOException {
            T spec = SimpleSerialization.newInstanceOfTypeArgument(this, AbstractSimplePortObjectSpecSerializer.class);
            try {
                spec.load(SimpleSerialization.read(in));
            } catch (InvalidSettingsException e) {
                throw new IOException(e.getMessage(), e);
            }
            return spec;
        }
    }
}
