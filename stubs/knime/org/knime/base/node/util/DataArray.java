/* Stand-in for KNIME's API (org.knime.base.node.util.DataArray): written from this project's callers. */
package org.knime.base.node.util;

import org.knime.core.data.DataTable;

/** A table held in memory, e.g. the rows a view plots. */
public interface DataArray extends DataTable {
}
