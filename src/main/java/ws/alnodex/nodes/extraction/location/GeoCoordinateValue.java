package ws.alnodex.nodes.extraction.location;

import org.knime.core.data.DataValue;

import ws.alnodex.helper.geo.GeoCoordinate;

/**
 * Cell value holding a geographic coordinate.
 */
public interface GeoCoordinateValue extends DataValue, GeoCoordinate {

}
