/* Stand-in for KNIME's API (org.knime.distance.DistanceMeasureValidationException): written from this project's callers. */
package org.knime.distance;

import org.knime.core.node.InvalidSettingsException;

/** Thrown when a distance measure does not fit a table, e.g. its column is missing there. */
public class DistanceMeasureValidationException extends InvalidSettingsException {

    private static final long serialVersionUID = 1L;

    /** @param message what does not fit */
    public DistanceMeasureValidationException(final String message) {
        super(message);
    }
}
