/* Stand-in for KNIME's API (org.knime.core.node.CanceledExecutionException): written from this project's callers. */
package org.knime.core.node;

/** Thrown when a running execution notices that it was canceled. */
public class CanceledExecutionException extends Exception {

    private static final long serialVersionUID = 1L;

    /** Without message. */
    public CanceledExecutionException() {
        super();
    }

    /** @param message the message */
    public CanceledExecutionException(final String message) {
        super(message);
    }
}
