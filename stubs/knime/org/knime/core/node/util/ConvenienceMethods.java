/* Stand-in for KNIME's API (org.knime.core.node.util.ConvenienceMethods): written from this project's callers. */
package org.knime.core.node.util;

/** Small helpers for node implementations. */
public final class ConvenienceMethods {

    private ConvenienceMethods() {
    }

    /**
     * @param size a table's row count
     * @return the row count as an int
     * @throws IllegalArgumentException if the count is negative or does not fit in an int
     */
    public static int checkTableSize(final long size) {
        if (size < 0 || size > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Table size " + size + " does not fit in an int.");
        }
        return (int)size;
    }
}
