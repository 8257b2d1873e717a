/* Stand-in for KNIME's API (org.knime.core.data.container.ColumnRearranger): written from this project's callers. */
package org.knime.core.data.container;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTable;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionMonitor;

/**
 * Describes how the columns of a table are rearranged: input columns can be kept, removed, moved or
 * replaced, and new columns computed by {@link CellFactory}s can be appended or inserted. Applied to a
 * table (by {@code ExecutionContext.createColumnRearrangeTable}) or to single rows ({@link #applyToRow}),
 * it calls the factories with the original input row.
 */
public final class ColumnRearranger {

    /** One output column: either input column {@code inputIndex} or column {@code factoryIndex} of {@code factory}. */
    private record Column(DataColumnSpec spec, int inputIndex, CellFactory factory, int factoryIndex) {
    }

    private final DataTableSpec original;

    private final List<Column> columns = new ArrayList<>();

    /** @param original the spec of the tables this rearranger will be applied to */
    public ColumnRearranger(final DataTableSpec original) {
        this.original = original;
        for (int i = 0; i < original.getNumColumns(); i++) {
            columns.add(new Column(original.getColumnSpec(i), i, null, -1));
        }
    }

    private static List<Column> columnsOf(final CellFactory factory) {
        DataColumnSpec[] specs = factory.getColumnSpecs();
        List<Column> result = new ArrayList<>();
        for (int i = 0; i < specs.length; i++) {
            result.add(new Column(specs[i], -1, factory, i));
        }
        return result;
    }

    private int[] indicesOf(final String... names) {
        int[] indices = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            indices[i] = indexOf(names[i]);
            if (indices[i] < 0) {
                throw new IllegalArgumentException("No such column: \"" + names[i] + "\"");
            }
        }
        return indices;
    }

    /** @param factory a factory whose columns are added at the end */
    public void append(final CellFactory factory) {
        insertAt(columns.size(), factory);
    }

    /**
     * @param position the index at which the factory's columns are inserted
     * @param factory the factory
     */
    public void insertAt(final int position, final CellFactory factory) {
        columns.addAll(position, columnsOf(factory));
    }

    /**
     * @param factory a factory creating one column per index
     * @param indices the current indices of the columns replaced, in the order of the factory's columns
     */
    public void replace(final CellFactory factory, final int... indices) {
        List<Column> created = columnsOf(factory);
        if (created.size() != indices.length) {
            throw new IllegalArgumentException("Factory creates " + created.size() + " columns but "
                + indices.length + " are to be replaced.");
        }
        for (int i = 0; i < indices.length; i++) {
            columns.set(indices[i], created.get(i));
        }
    }

    /**
     * @param factory a factory creating one column per name
     * @param names the names of the columns replaced, in the order of the factory's columns
     */
    public void replace(final CellFactory factory, final String... names) {
        replace(factory, indicesOf(names));
    }

    /** @param indices current indices of the columns to remove */
    public void remove(final int... indices) {
        int[] sorted = Arrays.stream(indices).distinct().sorted().toArray();
        for (int i = sorted.length - 1; i >= 0; i--) {
            columns.remove(sorted[i]);
        }
    }

    /** @param names names of the columns to remove */
    public void remove(final String... names) {
        remove(indicesOf(names));
    }

    /** @param indices current indices of the only columns to keep (their order stays) */
    public void keepOnly(final int... indices) {
        Set<Column> keep = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int index : indices) {
            keep.add(columns.get(index));
        }
        columns.retainAll(keep);
    }

    /** @param names names of the only columns to keep (their order stays) */
    public void keepOnly(final String... names) {
        keepOnly(indicesOf(names));
    }

    /**
     * @param from the current index of a column
     * @param to the index the column has afterwards
     */
    public void move(final int from, final int to) {
        columns.add(to, columns.remove(from));
    }

    /**
     * @param name the name of a column
     * @param to the index the column has afterwards
     */
    public void move(final String name, final int to) {
        move(indicesOf(name)[0], to);
    }

    /**
     * @param name a column name
     * @return the current index of that column, -1 if absent
     */
    public int indexOf(final String name) {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).spec().getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /** @return the spec of the rearranged table (fails on duplicate column names) */
    public DataTableSpec createSpec() {
        return new DataTableSpec(original.getName(),
            columns.stream().map(Column::spec).toArray(DataColumnSpec[]::new));
    }

    private List<CellFactory> factories() {
        List<CellFactory> result = new ArrayList<>();
        for (Column column : columns) {
            if (column.factory() != null && result.stream().noneMatch(f -> f == column.factory())) {
                result.add(column.factory());
            }
        }
        return result;
    }

    /**
     * Rearranges one row: each factory is called once with the input row.
     *
     * @param row a row of a table with the original spec
     * @return the rearranged row, with the same key
     */
    public DataRow applyToRow(final DataRow row) {
        if (row.getNumCells() != original.getNumColumns()) {
            throw new IllegalArgumentException("Row \"" + row.getKey() + "\" has " + row.getNumCells()
                + " cells, the spec " + original.getNumColumns() + " columns.");
        }
        Map<CellFactory, DataCell[]> created = new IdentityHashMap<>();
        DataCell[] cells = new DataCell[columns.size()];
        for (int i = 0; i < cells.length; i++) {
            Column column = columns.get(i);
            if (column.factory() == null) {
                cells[i] = row.getCell(column.inputIndex());
            } else {
                DataCell[] fromFactory = created.computeIfAbsent(column.factory(), f -> {
                    DataCell[] result = f.getCells(row);
                    if (result == null || result.length != f.getColumnSpecs().length) {
                        throw new IllegalStateException("Cell factory returned "
                            + (result == null ? "null" : result.length + " cells") + " instead of "
                            + f.getColumnSpecs().length + " for row \"" + row.getKey() + "\".");
                    }
                    return result;
                });
                cells[i] = fromFactory[column.factoryIndex()];
            }
        }
        return new DefaultRow(row.getKey(), cells);
    }

    /** Tells every factory that supports it ({@link AbstractCellFactory#afterProcessing()}) that all rows are done. */
    public void afterProcessing() {
        for (CellFactory factory : factories()) {
            if (factory instanceof AbstractCellFactory acf) {
                acf.afterProcessing();
            }
        }
    }

    /**
     * Rearranges all rows of a table in order, reporting progress through the factories, processing rows
     * concurrently when all factories allow it, and calling {@link #afterProcessing()} at the end.
     *
     * @param table a table with the original spec
     * @param rowCount the number of rows of the table (for progress)
     * @param exec the monitor for progress and cancellation
     * @param output receives the rearranged rows in table order
     * @throws CanceledExecutionException if execution was canceled
     */
    public void applyToTable(final DataTable table, final long rowCount, final ExecutionMonitor exec,
        final Consumer<DataRow> output) throws CanceledExecutionException {
        List<CellFactory> factories = factories();
        int workers = Integer.MAX_VALUE;
        int queueSize = Integer.MAX_VALUE;
        boolean concurrent = !factories.isEmpty();
        for (CellFactory factory : factories) {
            if (factory instanceof AbstractCellFactory acf && acf.isProcessConcurrently()) {
                workers = Math.min(workers, acf.getMaxParallelWorkers());
                queueSize = Math.min(queueSize, acf.getMaxQueueSize());
            } else {
                concurrent = false;
            }
        }
        try {
            long done = 0;
            if (!concurrent) {
                for (DataRow row : table) {
                    exec.checkCanceled();
                    output.accept(applyToRow(row));
                    progress(factories, ++done, rowCount, row, exec);
                }
                return;
            }
            ExecutorService pool = Executors.newFixedThreadPool(workers);
            try {
                ArrayDeque<Future<DataRow>> pending = new ArrayDeque<>();
                for (DataRow row : table) {
                    exec.checkCanceled();
                    pending.add(pool.submit(() -> applyToRow(row)));
                    if (pending.size() >= queueSize) {
                        DataRow out = take(pending.poll());
                        output.accept(out);
                        progress(factories, ++done, rowCount, out, exec);
                    }
                }
                while (!pending.isEmpty()) {
                    exec.checkCanceled();
                    DataRow out = take(pending.poll());
                    output.accept(out);
                    progress(factories, ++done, rowCount, out, exec);
                }
            } finally {
                pool.shutdownNow();
            }
        } finally {
            afterProcessing();
        }
    }

    private static void progress(final List<CellFactory> factories, final long done, final long rowCount,
        final DataRow row, final ExecutionMonitor exec) {
        for (CellFactory factory : factories) {
            factory.setProgress(done, rowCount, row.getKey(), exec);
        }
    }

    private static DataRow take(final Future<DataRow> future) throws CanceledExecutionException {
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new CanceledExecutionException("Interrupted while processing rows.");
        } catch (ExecutionException e) {
            if (e.getCause() instanceof RuntimeException re) {
                throw re;
            }
            if (e.getCause() instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException(e.getCause());
        }
    }
}
