/*
 * Hands painting to JXMapViewer's DefaultWaypointRenderer, which places the waypoint on the map by
 * itself.
 */
package ws.alnodex.nodes.extraction.location.waypointrenderer;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.viewer.DefaultWaypointRenderer;

import ws.alnodex.nodes.extraction.location.InfoWaypoint;

/**
 * Simple waypoint renderer that delegates to the default waypoint renderer.
 * 
 */
public class SimpleRenderer extends InfoWaypointRenderer {
    /**
     * A single library renderer per instance, reused for every waypoint this renderer paints.
     */
    private final DefaultWaypointRenderer renderer = new DefaultWaypointRenderer();

    @Override
    protected void paintShape(final Graphics2D g, final JXMapViewer map, final InfoWaypoint wp, final Point2D p) {
        renderer.paintWaypoint(g, map, wp);
    }

    @Override
    public Shape getShape(final Graphics2D g, final InfoWaypoint wp) {
        // This renderer has no custom shape, so any caller of getShape receives null and must
        // allow for it.
        return null;
    }

    @Override
    public String getName() {
        return "Simple";
    }

}
