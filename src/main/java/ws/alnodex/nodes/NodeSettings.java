package ws.alnodex.nodes;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * The settings of a node, which its model and dialog save, validate and load.
 */
public interface NodeSettings {

    /**
     * @param settings The settings to write to.
     */
    void saveSettingsTo(NodeSettingsWO settings);

    /**
     * @param settings The settings to check.
     * @throws InvalidSettingsException When a value is missing or invalid.
     */
    void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException;

    /**
     * @param settings The settings, already validated, to load.
     * @throws InvalidSettingsException When a value cannot be read.
     */
    void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException;

}
