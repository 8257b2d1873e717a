/* Stand-in for KNIME's API (org.knime.workflow.migration.NodeMigrationAction): written from this project's callers. */
package org.knime.workflow.migration;

/** What a rule does with a node it matches. */
public enum NodeMigrationAction {
    /** The node is replaced by a node of the rule's replacement factory. */
    REPLACE;
}
