/*
 * Checks that the reverse geocoder node still configures its output layout but fails as soon as
 * rows are processed. Configure on a table with one geo-coordinate column guesses that column and
 * declares 11 output columns. Building and applying the column rearranger then throws, and the
 * root cause carries the shut-down message.
 */
package ws.alnodex.nodes.extraction.location.reversegeocoder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.Map;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.jupiter.api.Test;
import org.knime.core.data.DataTableSpec;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.port.PortObjectSpec;

class ReverseGeocoderNodeTest {

    @Test
    void declaresAddressColumnsButGivesTheShutDownError() throws Exception {
        ReverseGeocoderNodeModel model = model("ReverseGeocoder", Map.of());
        BufferedDataTable in = table("name,place:GeoCoordinateCell", "Berlin,52.52;13.405");
        DataTableSpec out = (DataTableSpec) model.hostConfigure(new PortObjectSpec[] {in.getDataTableSpec()})[0];
        assertEquals(11, out.getNumColumns());
        assertEquals("Guessing input column: place", model.getWarningMessage());
        // rearrange may wrap the failure in other exceptions, so the test checks only the message
        // of the root cause.
        Exception e = assertThrows(Exception.class,
                () -> rearrange(in, model.createColumnRearranger(in.getDataTableSpec())));
        // Matching a fixed part of the message means any rewording of that error text also breaks
        // this test.
        assertTrue(ExceptionUtils.getRootCauseMessage(e).contains("Mapzen has shut down its services"));
    }

}
