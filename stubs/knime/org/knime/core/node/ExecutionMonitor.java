/* Stand-in for KNIME's API (org.knime.core.node.ExecutionMonitor): written from this project's callers. */
package org.knime.core.node;

import java.util.function.Supplier;

/**
 * Reports progress and checks for cancellation. A sub-progress monitor covers a fraction of its parent's
 * progress range: its progress from 0 to 1 moves the parent's progress by that fraction.
 */
public class ExecutionMonitor {

    private final NodeProgressMonitor monitor;

    private final ExecutionMonitor parent;

    private final double fraction;

    private double progress;

    /** A monitor with its own {@link NodeProgressMonitor}. */
    public ExecutionMonitor() {
        this.monitor = new NodeProgressMonitor();
        this.parent = null;
        this.fraction = 1;
    }

    /**
     * A sub-progress monitor.
     *
     * @param parent the parent monitor
     * @param fraction the part of the parent's progress range this monitor covers
     */
    protected ExecutionMonitor(final ExecutionMonitor parent, final double fraction) {
        if (fraction < 0 || fraction > 1) {
            throw new IllegalArgumentException("Fraction must be between 0 and 1: " + fraction);
        }
        this.monitor = parent.monitor;
        this.parent = parent;
        this.fraction = fraction;
    }

    /** @return the progress monitor shared by this monitor, its parents and its sub-monitors */
    public NodeProgressMonitor getProgressMonitor() {
        return monitor;
    }

    /** @throws CanceledExecutionException if the execution was canceled */
    public void checkCanceled() throws CanceledExecutionException {
        monitor.checkCanceled();
    }

    /** @param progress the progress of this monitor's part, between 0 and 1 */
    public synchronized void setProgress(final double progress) {
        if (Double.isNaN(progress)) {
            return;
        }
        double delta = progress - this.progress;
        this.progress = progress;
        if (parent == null) {
            monitor.setProgress(progress);
        } else {
            parent.addProgress(delta * fraction);
        }
    }

    private synchronized void addProgress(final double delta) {
        setProgress(progress + delta);
    }

    /**
     * @param progress the progress, between 0 and 1
     * @param message the message
     */
    public void setProgress(final double progress, final String message) {
        setProgress(progress);
        setMessage(message);
    }

    /**
     * @param progress the progress, between 0 and 1
     * @param message supplies the message
     */
    public void setProgress(final double progress, final Supplier<String> message) {
        setProgress(progress, message.get());
    }

    /** @param message the message; the progress stays */
    public void setProgress(final String message) {
        setMessage(message);
    }

    /** @param message the message */
    public void setMessage(final String message) {
        monitor.setProgress(message);
    }

    /**
     * @param fraction the part of this monitor's progress range the sub-monitor covers
     * @return a sub-progress monitor
     */
    public ExecutionMonitor createSubProgress(final double fraction) {
        return new ExecutionMonitor(this, fraction);
    }
}
