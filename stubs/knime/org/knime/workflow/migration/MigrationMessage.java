/* Stand-in for KNIME's API (org.knime.workflow.migration.MigrationMessage): written from this project's callers. */
package org.knime.workflow.migration;

/**
 * A message a migration leaves for the user.
 *
 * @param severity how serious it is
 * @param text the message
 */
public record MigrationMessage(Severity severity, String text) {

    /** How serious a message is. */
    public enum Severity {
        /** For information. */
        INFO,
        /** The migrated node may behave differently. */
        WARNING;
    }

    @Override
    public String toString() {
        return severity + ": " + text;
    }
}
