/* Stand-in for KNIME's API (org.knime.core.node.NotConfigurableException): written from this project's callers. */
package org.knime.core.node;

/** Thrown by a dialog that cannot be opened for the given input (for example no suitable column). */
public class NotConfigurableException extends Exception {

    private static final long serialVersionUID = 1L;

    /** @param message why the dialog cannot be opened */
    public NotConfigurableException(final String message) {
        super(message);
    }

    /**
     * @param message why the dialog cannot be opened
     * @param cause the underlying problem
     */
    public NotConfigurableException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
