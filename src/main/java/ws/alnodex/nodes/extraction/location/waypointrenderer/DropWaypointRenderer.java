/*
 * Draws each waypoint as a teardrop whose tip sits exactly on the waypoint's pixel position. The
 * teardrop always has an outline, white when selected, orange when hilited and black otherwise,
 * and is then filled with the waypoint's colour.
 */
package ws.alnodex.nodes.extraction.location.waypointrenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;

import org.jxmapviewer.JXMapViewer;

import ws.alnodex.nodes.extraction.location.InfoWaypoint;
import ws.alnodex.nodes.geo.mapviewer2.MapViewer2NodeView;

/**
 * The renderer to render a teardrop as waypoint.
 * 
 */
public class DropWaypointRenderer extends InfoWaypointRenderer {

    /**
     * Nested class that provides the Shape of a Teardrop.
     * 
     */
    static final class Drop extends Path2D.Float {
        private static final long serialVersionUID = 1L;

        Drop(final float width, final float length) {
            // The head is a circle of diameter width centred at (0, -length). The arc runs
            // counterclockwise from 330° through the top to 210°, leaving a 120° gap at the
            // bottom.
            super(new Arc2D.Float(-width / 2, -length - (width / 2), width, width, 330.0f, 240.0f, Arc2D.OPEN));
            // Joins the arc's lower-left end to the tip at the origin, and closePath then returns
            // to the lower-right start. With width and length 10, the head ends at y -5 and the
            // tip lies 5 pixels below it.
            lineTo(0, 0);
            closePath();
        }
    }

    @Override
    protected void paintShape(final Graphics2D g, final JXMapViewer map, final InfoWaypoint wp, final Point2D p) {
        Shape originalShape = getShape(g, wp);
        Shape shape = MapViewer2NodeView.move(originalShape, p.getX(), p.getY());
        Color borderColor;
        if (wp.isSelected()) {
            borderColor = SELECTED_COLOR;
        } else if (wp.isHilited()) {
            borderColor = HILITED_COLOR;
        } else {
            borderColor = DEFAULT_BORDER_COLOR;
        }
        // The stroke is set before drawing because the renderers share the map's Graphics2D.
        g.setStroke(new BasicStroke(4f));
        g.setPaint(borderColor);
        g.draw(shape);
        g.setPaint(wp.getColor());
        g.fill(shape);
    }

    @Override
    public Shape getShape(final Graphics2D g, final InfoWaypoint wp) {
        // Width and length are both round(10 * size), so at size 1 the head is 10 pixels wide and
        // its centre lies 10 pixels above the tip.
        long widthHeight = Math.round(10 * wp.getSize());
        return new Drop(widthHeight, widthHeight);
    }

    @Override
    public String getName() {
        return "Teardrop";
    }

}
