/*
 * Turns KNIME data rows into weighted training Instances, one per apply call, while it reports
 * progress, honours cancellation and tracks the distinct categories it has seen. As a
 * MemoryAlertListener it sets a volatile flag when memory runs low, and the next apply call then
 * aborts the whole pass with a RuntimeException. Rows with a missing text or category cell, or
 * with a weight below 1, produce null instead of an Instance.
 */
package ws.alnodex.nodes.classification.text;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataRow;
import org.knime.core.data.IntValue;
import org.knime.core.data.StringValue;
import org.knime.core.data.util.memory.MemoryAlert;
import org.knime.core.data.util.memory.MemoryAlertListener;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.NodeLogger;

import ws.alnodex.core.Instance;
import ws.alnodex.core.InstanceBuilder;

class RowTrainableConverter extends MemoryAlertListener implements Function<DataRow, Instance> {

    private static final NodeLogger logger = NodeLogger.getLogger(TextClassifierLearnerNodeModel.class);

    private final ExecutionContext exec;

    private final int textIndex;

    private final int categoryIndex;

    private final int weightIndex;

    /**
     * A value of -1 means the total is unknown, and then progress shows only a message with no
     * fraction.
     */
    private final long rowCount;

    private int currentRow = 0;

    private final Set<String> categories = new HashSet<>();

    /**
     * Written by memoryAlert and read by apply, which may run on different threads, hence
     * volatile.
     */
    private volatile boolean receivedMemoryWarning = false;

    RowTrainableConverter(ExecutionContext exec, int textIndex, int categoryIndex, int weightIndex, long rowCount) {
        // Only text and category are required; weightIndex may be -1 to mean there is no weight
        // column.
        if (textIndex < 0 || categoryIndex < 0) {
            throw new IllegalArgumentException("textIndex and/or categoryIndex was -1.");
        }
        this.exec = exec;
        this.textIndex = textIndex;
        this.categoryIndex = categoryIndex;
        this.weightIndex = weightIndex;
        this.rowCount = rowCount;
    }

    @Override
    public Instance apply(final DataRow row) {
        if (receivedMemoryWarning) {
            throw new RuntimeException("Received memory warning, cancelled training after " + currentRow
                    + " rows. Reduce number of training documents, change feature settings, or increase KNIME memory.");
        }
        if (rowCount != -1) {
            // The post-increment makes the fraction use the count before this row and the message
            // use the count after it. With rowCount 4, the first row reports 0.0 with "Processing
            // row 1".
            exec.setProgress(currentRow++ / (double)rowCount, "Processing row " + currentRow);
        } else {
            exec.setProgress("Processing row " + ++currentRow);
        }
        DataCell textCell = row.getCell(textIndex);
        DataCell categoryCell = row.getCell(categoryIndex);
        if (textCell.isMissing() || categoryCell.isMissing()) {
            logger.warn(
                    "Row " + row.getKey().getString() + " contains no text and/or category, skipping for training.");
            return null;
        }
        // The casts assume both columns hold StringValue cells.
        String text = ((StringValue)textCell).getStringValue();
        String category = ((StringValue)categoryCell).getStringValue();
        // The weight defaults to 1 when there is no weight column or the weight cell is missing.
        int weight = 1;
        if (weightIndex != -1) {
            DataCell weightCell = row.getCell(weightIndex);
            if (!weightCell.isMissing()) {
                weight = ((IntValue)weightCell).getIntValue();
            }
        }
        // A weight of 0 or a negative weight drops the row, so it adds no category.
        if (weight < 1) {
            logger.debug("Skipping row " + row.getKey().getString() + " with weight " + weight);
            return null;
        }
        try {
            // Function.apply cannot throw checked exceptions, so cancellation is wrapped in a
            // RuntimeException.
            exec.checkCanceled();
        } catch (CanceledExecutionException e) {
            throw new RuntimeException(e);
        }
        // A category is counted only for rows that actually produce an Instance.
        categories.add(category);
        return new InstanceBuilder().setText(text).weight(weight).create(category);
    }

    public int getNumCategories() {
        return categories.size();
    }

    @Override
    protected boolean memoryAlert(MemoryAlert alert) {
        // Logs only the first alert; later alerts just set the flag again.
        if (!receivedMemoryWarning) {
            logger.debug(
                    "Received memory warning, usedMemory = " + alert.getUsedMemory() + ", maxMemory = " + alert.getMaxMemory());
        }
        // training is aborted when the next row is processed
        receivedMemoryWarning = true;
        // As in the cache's listener, returning false keeps this listener registered.
        return false;
    }
}
