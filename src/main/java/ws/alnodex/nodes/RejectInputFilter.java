package ws.alnodex.nodes;

import org.knime.core.data.DataColumnSpec;
import org.knime.core.node.util.filter.InputFilter;

/**
 * A column filter that includes no column, so a column filter's defaults start with every column
 * excluded.
 */
public final class RejectInputFilter implements InputFilter<DataColumnSpec> {

    /** The one instance. */
    public static final RejectInputFilter INSTANCE = new RejectInputFilter();

    private RejectInputFilter() {
    }

    @Override
    public boolean include(DataColumnSpec spec) {
        return false;
    }

}
