package ws.alnodex.nodes.extraction.location.waypointrenderer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.viewer.WaypointRenderer;

import ws.alnodex.nodes.extraction.location.InfoWaypoint;

/**
 * An abstract java-class that implements the method paintWaypoint to render a waypoint.
 * 
 */
public abstract class InfoWaypointRenderer implements WaypointRenderer<InfoWaypoint> {
    /** Color used to render selected waypoints. */
    protected static final Color SELECTED_COLOR = Color.WHITE;

    /** Color used to render hilited waypoints. */
    protected static final Color HILITED_COLOR = Color.ORANGE;

    /**
     * Outline for unselected, unhilited waypoints in renderers that always draw a border.
     */
    protected static final Color DEFAULT_BORDER_COLOR = Color.BLACK;

    /**
     * Final, so every subclass gets the waypoint converted to a pixel at the map's current zoom.
     */
    @Override
    public final void paintWaypoint(final Graphics2D g, final JXMapViewer map, final InfoWaypoint wp) {
        Point2D p2d = map.getTileFactory().geoToPixel(wp.getPosition(), map.getZoom());
        paintShape(g, map, wp, p2d);
    }

    /**
     * p2d is the waypoint's pixel. Shapes from getShape are built around (0, 0), which marks the
     * anchor, and must be moved to p2d.
     */
    protected abstract void paintShape(Graphics2D g, JXMapViewer map, InfoWaypoint wp, Point2D p2d);

    /**
     * @return Returns the shape of this WaypointRenderer.
     * @param g The graphics to paint on
     * @param wp The current waypoint
     */
    public abstract Shape getShape(Graphics2D g, InfoWaypoint wp);

    /**
     * @return Returns the name of this WaypointRenderer to show it in the view.
     */
    public abstract String getName();

}
