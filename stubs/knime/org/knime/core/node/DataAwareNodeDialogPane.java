/* Stand-in for KNIME's API (org.knime.core.node.DataAwareNodeDialogPane): written from this project's callers. */
package org.knime.core.node;

import java.util.Arrays;

import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;

/**
 * A dialog that, when the input data is available, loads its settings together with the input
 * tables (for example to show a preview); without data it loads from the specs as usual.
 */
public abstract class DataAwareNodeDialogPane extends NodeDialogPane {

    /**
     * Loads the settings into the dialog, with the executed input tables at hand.
     *
     * @param settings the settings to show
     * @param input the input tables
     * @throws NotConfigurableException if the dialog cannot be opened for these inputs
     */
    protected abstract void loadSettingsFrom(NodeSettingsRO settings, BufferedDataTable[] input)
        throws NotConfigurableException;

    /**
     * Host entry point: loads from the input tables if all inputs are tables with data, otherwise
     * from the specs; then calls {@link #onOpen()}.
     *
     * @param settings the node's current settings
     * @param specs the input specs
     * @param data the input data, null or with null entries if not available
     * @throws NotConfigurableException if the dialog cannot be opened for these inputs
     */
    public final void doLoadSettings(final NodeSettingsRO settings, final PortObjectSpec[] specs,
        final PortObject[] data) throws NotConfigurableException {
        if (data != null && data.length > 0 && Arrays.stream(data).allMatch(d -> d instanceof BufferedDataTable)) {
            loadSettingsFrom(settings, Arrays.stream(data).map(BufferedDataTable.class::cast)
                .toArray(BufferedDataTable[]::new));
            onOpen();
        } else {
            doLoadSettings(settings, specs);
        }
    }
}
