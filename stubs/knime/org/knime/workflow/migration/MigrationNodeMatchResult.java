/* Stand-in for KNIME's API (org.knime.workflow.migration.MigrationNodeMatchResult): written from this project's callers. */
package org.knime.workflow.migration;

import org.knime.workflow.migration.model.MigrationNode;

/**
 * Whether a rule matches a node, and what it does with it.
 *
 * @param node the matched node, null for no match
 * @param action the action, null for no match
 */
public record MigrationNodeMatchResult(MigrationNode node, NodeMigrationAction action) {

    /** The rule does not apply to the node. */
    public static final MigrationNodeMatchResult NO_MATCH = new MigrationNodeMatchResult(null, null);

    /**
     * @param node the node
     * @param action what the rule does with it
     * @return a match
     */
    public static MigrationNodeMatchResult of(final MigrationNode node, final NodeMigrationAction action) {
        return new MigrationNodeMatchResult(node, action);
    }

    /** @return whether the rule applies */
    public boolean isMatch() {
        return action != null;
    }
}
