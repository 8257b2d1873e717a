/* Stand-in for KNIME's API (org.knime.core.data.container.AbstractCellFactory): written from this project's callers. */
package org.knime.core.data.container;

import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.RowKey;
import org.knime.core.node.ExecutionMonitor;

/**
 * A cell factory with fixed column specs, optional concurrent processing of rows (results keep the row
 * order) and an {@link #afterProcessing()} hook run once all rows of a table are done.
 */
public abstract class AbstractCellFactory implements CellFactory {

    private final DataColumnSpec[] colSpecs;

    private boolean processConcurrently;

    private int maxParallelWorkers = Runtime.getRuntime().availableProcessors();

    private int maxQueueSize = 10 * Runtime.getRuntime().availableProcessors();

    /** @param colSpecs the specs of the created columns */
    public AbstractCellFactory(final DataColumnSpec... colSpecs) {
        this(false, colSpecs);
    }

    /**
     * @param processConcurrently whether rows may be processed by several threads at once
     * @param colSpecs the specs of the created columns
     */
    public AbstractCellFactory(final boolean processConcurrently, final DataColumnSpec... colSpecs) {
        if (colSpecs == null) {
            throw new IllegalArgumentException("A cell factory needs its column specs (none: no columns).");
        }
        for (DataColumnSpec spec : colSpecs) {
            if (spec == null) {
                throw new NullPointerException("Column spec must not be null.");
            }
        }
        this.colSpecs = colSpecs.clone();
        this.processConcurrently = processConcurrently;
    }

    /** @param processConcurrently whether rows may be processed by several threads at once */
    public void setParallelProcessing(final boolean processConcurrently) {
        this.processConcurrently = processConcurrently;
    }

    /**
     * @param processConcurrently whether rows may be processed by several threads at once
     * @param maxParallelWorkers the maximum number of threads
     * @param maxQueueSize the maximum number of rows in flight
     */
    public void setParallelProcessing(final boolean processConcurrently, final int maxParallelWorkers,
        final int maxQueueSize) {
        if (maxParallelWorkers < 1 || maxQueueSize < maxParallelWorkers) {
            throw new IllegalArgumentException(
                "Need at least one worker and a queue no smaller than the number of workers.");
        }
        this.processConcurrently = processConcurrently;
        this.maxParallelWorkers = maxParallelWorkers;
        this.maxQueueSize = maxQueueSize;
    }

    /** @return whether rows may be processed by several threads at once */
    boolean isProcessConcurrently() {
        return processConcurrently;
    }

    /** @return the maximum number of worker threads */
    int getMaxParallelWorkers() {
        return maxParallelWorkers;
    }

    /** @return the maximum number of rows in flight */
    int getMaxQueueSize() {
        return maxQueueSize;
    }

    @Override
    public DataColumnSpec[] getColumnSpecs() {
        return colSpecs.clone();
    }

    @Override
    public void setProgress(final long curRowNr, final long rowCount, final RowKey lastKey,
        final ExecutionMonitor exec) {
        exec.setProgress(rowCount > 0 ? curRowNr / (double)rowCount : 0,
            () -> "Processed row " + curRowNr + "/" + rowCount + " (\"" + lastKey + "\")");
    }

    /** Called once after all rows of a table were processed (also when processing failed). */
    public void afterProcessing() {
        // nothing to release by default
    }
}
