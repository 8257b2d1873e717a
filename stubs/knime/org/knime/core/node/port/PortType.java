/* Stand-in for KNIME's API (org.knime.core.node.port.PortType): written from this project's callers. */
package org.knime.core.node.port;

import java.util.Objects;

/** The type of a node port: a port object class and whether the port is optional; obtained from {@link PortTypeRegistry}. */
public final class PortType {

    private final Class<? extends PortObject> objectClass;

    private final boolean optional;

    PortType(final Class<? extends PortObject> objectClass, final boolean optional) {
        this.objectClass = Objects.requireNonNull(objectClass, "objectClass");
        this.optional = optional;
    }

    /** @return the class of the port objects */
    public Class<? extends PortObject> getPortObjectClass() {
        return objectClass;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof PortType other && other.objectClass == objectClass && other.optional == optional;
    }

    @Override
    public int hashCode() {
        return objectClass.hashCode() * 2 + (optional ? 1 : 0);
    }

    @Override
    public String toString() {
        return objectClass.getSimpleName() + (optional ? " (optional)" : "");
    }
}
