package ws.alnodex.helper.io;

/**
 * An action performed on each line of a file by {@link FileHelper#performActionOnEveryLine(String, LineAction)};
 * it can stop the loop with {@link #breakLineLoop()}.
 */
public abstract class LineAction {

    private boolean loopBroken;

    /**
     * @param line The line, without its line break.
     * @param lineNumber The line's number, starting with 1.
     */
    public abstract void performAction(String line, int lineNumber);

    /**
     * Stops the loop after the current line.
     */
    public void breakLineLoop() {
        loopBroken = true;
    }

    /**
     * @return <code>true</code> when {@link #breakLineLoop()} was called.
     */
    public boolean isLoopBroken() {
        return loopBroken;
    }

}
