package ws.alnodex.nodes.extraction.location;

import java.io.IOException;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataCellDataInput;
import org.knime.core.data.DataCellDataOutput;
import org.knime.core.data.DataCellSerializer;
import org.knime.core.data.DataType;

import ws.alnodex.helper.geo.GeoCoordinate;

/**
 * A cell holding a geographic coordinate (latitude and longitude in decimal degrees).
 */
public final class GeoCoordinateCell extends DataCell implements GeoCoordinateValue {

    private static final long serialVersionUID = 1L;

    /** The data type of this cell. */
    public static final DataType TYPE = DataType.getType(GeoCoordinateCell.class);

    private final double latitude;
    private final double longitude;

    /**
     * @param latitude The latitude in decimal degrees.
     * @param longitude The longitude in decimal degrees.
     */
    public GeoCoordinateCell(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * @param coordinate The coordinate, not <code>null</code>.
     */
    public GeoCoordinateCell(GeoCoordinate coordinate) {
        this(coordinate.getLatitude(), coordinate.getLongitude());
    }

    /**
     * @param coordinate The coordinate, or <code>null</code>.
     * @return A cell for the coordinate, or a missing cell when it is <code>null</code>.
     */
    public static DataCell create(GeoCoordinate coordinate) {
        return coordinate != null ? new GeoCoordinateCell(coordinate) : DataType.getMissingCell();
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    protected boolean equalsDataCell(DataCell dc) {
        GeoCoordinateCell other = (GeoCoordinateCell) dc;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(latitude) * 31 + Double.hashCode(longitude);
    }

    @Override
    public String toString() {
        return latitude + "," + longitude;
    }

    /**
     * Writes and reads the latitude and longitude of a {@link GeoCoordinateCell}.
     */
    public static final class GeoCoordinateSerializer implements DataCellSerializer<GeoCoordinateCell> {

        @Override
        public void serialize(GeoCoordinateCell cell, DataCellDataOutput output) throws IOException {
            output.writeDouble(cell.latitude);
            output.writeDouble(cell.longitude);
        }

        @Override
        public GeoCoordinateCell deserialize(DataCellDataInput input) throws IOException {
            return new GeoCoordinateCell(input.readDouble(), input.readDouble());
        }

    }

}
