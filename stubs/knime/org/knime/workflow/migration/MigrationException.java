/* Stand-in for KNIME's API (org.knime.workflow.migration.MigrationException): written from this project's callers. */
package org.knime.workflow.migration;

/** A node could not be migrated. */
public class MigrationException extends Exception {

    private static final long serialVersionUID = 1L;

    /** @param message what went wrong */
    public MigrationException(final String message) {
        super(message);
    }

    /** @param message what went wrong @param cause the cause */
    public MigrationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
