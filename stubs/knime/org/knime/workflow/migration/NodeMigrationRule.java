/* Stand-in for KNIME's API (org.knime.workflow.migration.NodeMigrationRule): written from this project's callers. */
package org.knime.workflow.migration;

import java.util.LinkedHashMap;
import java.util.Map;

import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeSettings;
import org.knime.workflow.migration.model.MigrationNode;

/**
 * Replaces nodes of an old kind in a workflow by nodes of a new kind: a rule matches a node,
 * names the replacement's factory, and migrates its ports and settings.
 */
public abstract class NodeMigrationRule {

    /** The outcome of migrating one node. */
    public static final class Migration {
        private final Class<? extends NodeFactory<?>> factoryClass;
        private final Map<String, NodeSettings> settings = new LinkedHashMap<>();
        private boolean portsAssociated;

        Migration(final Class<? extends NodeFactory<?>> factoryClass) {
            this.factoryClass = factoryClass;
        }

        /** @return the factory of the new node */
        public Class<? extends NodeFactory<?>> getFactoryClass() {
            return factoryClass;
        }

        /** @return the new node's settings by part ("model", ...) */
        public Map<String, NodeSettings> getSettings() {
            return settings;
        }

        /** @return whether the connections were carried over to the new node's ports */
        public boolean arePortsAssociated() {
            return portsAssociated;
        }
    }

    private Migration current;

    /**
     * @param migrationNode the node
     * @param matchResult the match
     * @return the factory of the node that replaces it
     */
    protected abstract Class<? extends NodeFactory<?>> getReplacementNodeFactoryClass(MigrationNode migrationNode,
        MigrationNodeMatchResult matchResult);

    /**
     * @param migrationNode the node
     * @return whether and how the rule applies
     */
    protected abstract MigrationNodeMatchResult match(MigrationNode migrationNode);

    /**
     * @param migrationNode the node
     * @param matchResult the match
     * @throws MigrationException if the node cannot be migrated
     */
    protected abstract void migrate(MigrationNode migrationNode, MigrationNodeMatchResult matchResult)
        throws MigrationException;

    /**
     * Connects the new node's ports as the original's were, port by port.
     *
     * @param migrationNode the node
     */
    protected final void associateEveryOriginalPortWithNew(final MigrationNode migrationNode) {
        current.portsAssociated = true;
    }

    /**
     * @param migrationNode the node
     * @return the manager that copies its settings to the new node
     */
    protected final NodeSettingsMigrationManager createSettingsManager(final MigrationNode migrationNode) {
        return new NodeSettingsMigrationManager(migrationNode.getOriginalSettings(), current.settings);
    }

    /**
     * Runs the rule on a node, as KNIME's workflow migration does.
     *
     * @param migrationNode the node
     * @return the migration, or null when the rule does not match the node
     * @throws MigrationException if the node cannot be migrated
     */
    public final synchronized Migration hostMigrate(final MigrationNode migrationNode) throws MigrationException {
        MigrationNodeMatchResult matchResult = match(migrationNode);
        if (!matchResult.isMatch()) {
            return null;
        }
        current = new Migration(getReplacementNodeFactoryClass(migrationNode, matchResult));
        try {
            migrate(migrationNode, matchResult);
            return current;
        } finally {
            current = null;
        }
    }
}
