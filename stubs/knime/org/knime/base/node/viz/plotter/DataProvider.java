/* Stand-in for KNIME's API (org.knime.base.node.viz.plotter.DataProvider): written from this project's callers. */
package org.knime.base.node.viz.plotter;

import org.knime.base.node.util.DataArray;

/** A node model that gives a plotter its data. */
public interface DataProvider {

    /** @param index the data's index @return the data, or <code>null</code> when there is none */
    DataArray getDataArray(int index);
}
