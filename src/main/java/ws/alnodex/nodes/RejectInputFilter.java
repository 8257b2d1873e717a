package ws.alnodex.nodes;

import org.knime.core.data.DataColumnSpec;
import org.knime.core.node.util.filter.InputFilter;

/**
 * An input filter that includes no column: column filters whose defaults it gives start with all
 * columns excluded.
 */
public final class RejectInputFilter implements InputFilter<DataColumnSpec> {

    /** The shared instance. */
    public static final RejectInputFilter INSTANCE = new RejectInputFilter();

    private RejectInputFilter() {
    }

    @Override
    public boolean include(DataColumnSpec item) {
        return false;
    }
}
