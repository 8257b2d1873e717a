package ws.alnodex.nodes;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionMonitor;

import ws.alnodex.helper.ProgressReporter;

/**
 * Passes the progress of a library task on to a node's {@link ExecutionMonitor}.
 */
public class KnimeProgressAdapter implements ProgressReporter {

    private final ExecutionMonitor monitor;

    /** The number of steps done so far. */
    protected long currentSteps;

    private long totalSteps = -1;

    /**
     * @param monitor The node's monitor.
     */
    public KnimeProgressAdapter(ExecutionMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void startTask(String taskName, long totalSteps) {
        this.totalSteps = totalSteps;
        this.currentSteps = 0;
        monitor.setMessage(taskName);
    }

    @Override
    public void increment(long steps) {
        currentSteps += steps;
        if (totalSteps > 0) {
            monitor.setProgress(Math.min(1.0, (double) currentSteps / totalSteps));
        }
    }

    @Override
    public boolean isCancelled() {
        try {
            monitor.checkCanceled();
            return false;
        } catch (CanceledExecutionException e) {
            return true;
        }
    }

}
