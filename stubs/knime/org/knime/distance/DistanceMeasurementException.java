/* Stand-in for KNIME's API (org.knime.distance.DistanceMeasurementException): written from this project's callers. */
package org.knime.distance;

/** Thrown when a distance cannot be measured between two rows, e.g. for a missing cell. */
public class DistanceMeasurementException extends Exception {

    private static final long serialVersionUID = 1L;

    /** @param message what went wrong */
    public DistanceMeasurementException(final String message) {
        super(message);
    }
}
