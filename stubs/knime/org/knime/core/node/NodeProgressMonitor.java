/* Stand-in for KNIME's API (org.knime.core.node.NodeProgressMonitor): written from this project's callers. */
package org.knime.core.node;

/** Holds the progress, message and cancel flag of one node execution; shared by its {@link ExecutionMonitor}s. */
public class NodeProgressMonitor {

    private volatile double progress;

    private volatile String message;

    private volatile boolean canceled;

    /** @throws CanceledExecutionException if {@link #setExecuteCanceled()} was called */
    public void checkCanceled() throws CanceledExecutionException {
        if (canceled) {
            throw new CanceledExecutionException("Execution canceled");
        }
    }

    /** Requests cancellation: the next {@link #checkCanceled()} throws. */
    public void setExecuteCanceled() {
        canceled = true;
    }

    /** @param progress the progress, between 0 and 1 (values outside are clamped, NaN is ignored) */
    public void setProgress(final double progress) {
        if (!Double.isNaN(progress)) {
            this.progress = Math.max(0, Math.min(1, progress));
        }
    }

    /** @param message the progress message */
    public void setProgress(final String message) {
        this.message = message;
    }

    /** @return the last progress message, or null */
    public String getMessage() {
        return message;
    }
}
