/* Stand-in for KNIME's API (org.knime.core.data.container.BlobDataCell): written from this project's callers. */
package org.knime.core.data.container;

import org.knime.core.data.DataCell;

/**
 * Base class of cells with large content that KNIME stores apart from the table. Tables here are held in
 * memory, so a blob cell is kept like any other cell.
 */
public abstract class BlobDataCell extends DataCell {

    private static final long serialVersionUID = 1L;
}
