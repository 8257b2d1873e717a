/* Stand-in for KNIME's API (org.knime.core.node.port.PortTypeRegistry): written from this project's callers. */
package org.knime.core.node.port;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Hands out one shared {@link PortType} per port object class and optionality. */
public final class PortTypeRegistry {

    private static final PortTypeRegistry INSTANCE = new PortTypeRegistry();

    private final Map<List<Object>, PortType> types = new ConcurrentHashMap<>();

    private PortTypeRegistry() {
    }

    /** @return the registry */
    public static PortTypeRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * @param objectClass a port object class
     * @return its (non-optional) port type
     */
    public PortType getPortType(final Class<? extends PortObject> objectClass) {
        return getPortType(objectClass, false);
    }

    /**
     * @param objectClass a port object class
     * @param optional whether the port is optional
     * @return the port type
     */
    public PortType getPortType(final Class<? extends PortObject> objectClass, final boolean optional) {
        return types.computeIfAbsent(List.of(objectClass, optional), k -> new PortType(objectClass, optional));
    }
}
