package ws.alnodex.helper;

/**
 * Receives the progress of a long-running task and tells it whether to stop.
 */
public interface ProgressReporter {

    /**
     * Starts a task.
     *
     * @param taskName The name of the task, shown to the user.
     * @param totalSteps The number of steps, or a negative number when it is unknown.
     */
    void startTask(String taskName, long totalSteps);

    /**
     * @param steps The number of steps done since the last call.
     */
    void increment(long steps);

    /**
     * @return <code>true</code> when the task should stop.
     */
    boolean isCancelled();

}
