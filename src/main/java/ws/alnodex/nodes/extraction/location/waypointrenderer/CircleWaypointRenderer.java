/*
 * Draws each waypoint as a filled circle centred on its pixel position and scaled by the
 * waypoint's size. A 4-pixel ring is added only when the waypoint is selected (white) or hilited
 * (orange).
 */
package ws.alnodex.nodes.extraction.location.waypointrenderer;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import org.jxmapviewer.JXMapViewer;

import ws.alnodex.nodes.extraction.location.InfoWaypoint;
import ws.alnodex.nodes.geo.mapviewer2.MapViewer2NodeView;

/**
 * The renderer to render a circle as waypoint.
 * 
 */
public class CircleWaypointRenderer extends InfoWaypointRenderer {

    @Override
    protected void paintShape(final Graphics2D g, final JXMapViewer map, final InfoWaypoint wp, final Point2D p) {
        Shape originalShape = getShape(g, wp);
        Shape shape = MapViewer2NodeView.move(originalShape, p.getX(), p.getY());
        g.setStroke(new BasicStroke(4f));
        if (wp.isSelected()) {
            g.setPaint(SELECTED_COLOR);
            g.draw(shape);
        } else if (wp.isHilited()) {
            g.setPaint(HILITED_COLOR);
            g.draw(shape);
        }
        // The fill follows the outline, so it covers the inner half of the 4-pixel stroke, leaving
        // a 2-pixel visible ring.
        g.setPaint(wp.getColor());
        g.fill(shape);
    }

    @Override
    public Shape getShape(final Graphics2D g, final InfoWaypoint wp) {
        double size = wp.getSize();
        // Centred on the origin: for size 1.5, xy is round(-7.5) = -7 and wh is 15, so the circle
        // spans -7 to 8 before paintShape shifts it onto the waypoint.
        float xy = Math.round(-5 * size);
        float wh = Math.round(10 * size);
        return new Ellipse2D.Float(xy, xy, wh, wh);
    }

    @Override
    public String getName() {
        return "Circle";
    }

}
