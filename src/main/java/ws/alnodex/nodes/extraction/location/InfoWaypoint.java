/*
 * Map waypoint that carries the display color, label, marker size and row key of the table row it
 * came from. Position, color, label, size and row key are fixed at construction. Only the selected
 * and hilited flags can change, so a viewer can toggle them without rebuilding waypoints.
 */
package ws.alnodex.nodes.extraction.location;

import java.awt.Color;

import org.jxmapviewer.viewer.GeoPosition;
import org.jxmapviewer.viewer.Waypoint;
import org.knime.core.data.RowKey;

/**
 * Waypoint in map component which has a label and color.
 */
public class InfoWaypoint implements Waypoint {

    private final GeoPosition position;

    private final Color color;

    private final String label;

    /**
     * Links the waypoint back to its table row, so selection and hiliting can be matched by key.
     */
    private final RowKey rowKey;

    private boolean selected;

    private boolean hilited;

    private final double size;

    public InfoWaypoint(double latitude, double longitude, Color color, String label, double size, RowKey rowKey) {
        // GeoPosition takes latitude first, then longitude, matching this constructor's parameter
        // order.
        position = new GeoPosition(latitude, longitude);
        this.color = color;
        this.label = label;
        this.rowKey = rowKey;
        this.selected = false;
        this.hilited = false;
        this.size = size;
    }

    public InfoWaypoint(GeoCoordinateValue coordinate, Color color, String label, double size, RowKey rowKey) {
        // Unpacks the coordinate value into latitude and longitude for the primary constructor.
        this(coordinate.getLatitude(), coordinate.getLongitude(), color, label, size, rowKey);
    }

    public Color getColor() {
        return color;
    }

    public String getLabel() {
        return label;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHilited() {
        return hilited;
    }

    public void setHilited(boolean hilited) {
        this.hilited = hilited;
    }

    public RowKey getRowKey() {
        return rowKey;
    }

    public double getSize() {
        return size;
    }

    @Override
    public String toString() {
        // Only the row key is shown, which is enough to identify the source row in logs.
        return "InfoWaypoint [rowKey=" + rowKey + "]";
    }

    @Override
    public GeoPosition getPosition() {
        return position;
    }

}
