/* Stand-in for KNIME's API (org.knime.core.node.InvalidSettingsException): written from this project's callers. */
package org.knime.core.node;

/** Thrown when settings are missing, of the wrong type or hold an invalid value. */
public class InvalidSettingsException extends Exception {

    private static final long serialVersionUID = 1L;

    /** @param message what is wrong */
    public InvalidSettingsException(final String message) {
        super(message);
    }

    /** @param cause the underlying problem */
    public InvalidSettingsException(final Throwable cause) {
        super(cause);
    }

    /**
     * @param message what is wrong
     * @param cause the underlying problem
     */
    public InvalidSettingsException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
