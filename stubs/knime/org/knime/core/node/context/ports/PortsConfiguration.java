/* Stand-in for KNIME's API (org.knime.core.node.context.ports.PortsConfiguration): written from this project's callers. */
package org.knime.core.node.context.ports;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.knime.core.node.port.PortType;

/**
 * The ports of a configurable node, in named groups: a fixed group always has its ports, an
 * optional group has its one port or none.
 */
public final class PortsConfiguration {

    private record Group(boolean input, boolean optional, PortType type) {
    }

    private final Map<String, Group> groups = new LinkedHashMap<>();

    private final Map<String, Boolean> used = new LinkedHashMap<>();

    /**
     * @param name the group's name
     * @param input whether it is an input group
     * @param optional whether its port may be left out
     * @param type the port type
     * @param usedByDefault whether the port is there when the node is created
     */
    public void addGroup(final String name, final boolean input, final boolean optional, final PortType type,
        final boolean usedByDefault) {
        groups.put(name, new Group(input, optional, type));
        used.put(name, usedByDefault || !optional);
    }

    /**
     * Adds or removes the port of an optional group, as a user does on the node.
     *
     * @param name the group's name
     * @param portUsed whether the group has its port
     */
    public void setOptionalPortUsed(final String name, final boolean portUsed) {
        Group group = groups.get(name);
        if (group == null || !group.optional()) {
            throw new IllegalArgumentException("No optional port group named " + name);
        }
        used.put(name, portUsed);
    }

    /** @return the names of the optional groups */
    public List<String> getOptionalGroups() {
        return groups.keySet().stream().filter(name -> groups.get(name).optional()).toList();
    }

    /** @return the input ports, group by group */
    public PortType[] getInputPorts() {
        return ports(true);
    }

    /** @return the output ports, group by group */
    public PortType[] getOutputPorts() {
        return ports(false);
    }

    private PortType[] ports(final boolean input) {
        List<PortType> ports = new ArrayList<>();
        groups.forEach((name, group) -> {
            if (group.input() == input && used.get(name)) {
                ports.add(group.type());
            }
        });
        return ports.toArray(new PortType[0]);
    }
}
