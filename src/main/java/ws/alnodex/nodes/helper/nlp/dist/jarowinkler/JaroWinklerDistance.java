/*
 * Measures how far apart two table rows are by reading the one configured string column from each
 * row and passing both strings to a single shared Jaro-Winkler instance; the configuration class
 * decides which column is read.
 */
package ws.alnodex.nodes.helper.nlp.dist.jarowinkler;

import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.StringValue;
import org.knime.core.node.InvalidSettingsException;
import org.knime.distance.DistanceMeasurementException;
import org.knime.distance.SingleColumnDistanceMeasure;

import ws.alnodex.helper.functional.Distance;
import ws.alnodex.helper.nlp.JaroWinklerSimilarity;

/**
 * Distance measure between nominal string-values using Jaro-Winkler metric.
 */
public final class JaroWinklerDistance extends SingleColumnDistanceMeasure<JaroWinklerDistanceConfig> {
    /**
     * One static instance serves every measure and every call, so it is reused across rows rather
     * than rebuilt.
     */
    private static final Distance<String> JARO_WINKLER = new JaroWinklerSimilarity();

    JaroWinklerDistance(JaroWinklerDistanceConfig config, DataTableSpec spec) throws InvalidSettingsException {
        super(config, spec);
    }

    @Override
    public double computeDistance(final DataRow row1, final DataRow row2)
            throws DistanceMeasurementException {
        // Both rows are read at the same configured column index, and a missing cell in either row
        // goes to checkNotMissing instead of reaching the metric.
        StringValue value1 = checkNotMissing(row1, getIndex(), StringValue.class);
        StringValue value2 = checkNotMissing(row2, getIndex(), StringValue.class);
        return JARO_WINKLER.getDistance(value1.getStringValue(), value2.getStringValue());
    }

}
