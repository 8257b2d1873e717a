/*
 * Draws each waypoint as a rounded box holding its label above a small triangle whose point sits
 * on the waypoint's position. The box width follows the label's width in the current font, so
 * getShape and paintShape both measure the label on the same Graphics2D. The text colour is black
 * or white, whichever contrasts with the fill colour.
 */
package ws.alnodex.nodes.extraction.location.waypointrenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;

import org.jxmapviewer.JXMapViewer;

import ws.alnodex.nodes.extraction.location.InfoWaypoint;
import ws.alnodex.nodes.geo.mapviewer2.MapViewer2NodeView;

/**
 * The renderer to render a label as a waypoint.
 * 
 */
public class LabelWaypointRenderer extends InfoWaypointRenderer {
    /**
     * Takes the place of a null or empty label, so the box always has text to size against.
     */
    private static final String DUMMY_LABEL = "### no label ###";

    @Override
    protected void paintShape(final Graphics2D g, final JXMapViewer map, final InfoWaypoint wp, final Point2D p) {
        Shape originalShape = getShape(g, wp);
        Shape shape = MapViewer2NodeView.move(originalShape, p.getX(), p.getY());
        g.setStroke(new BasicStroke(4.0f));
        if (wp.isSelected()) {
            g.setPaint(SELECTED_COLOR);
            g.draw(shape);
        } else if (wp.isHilited()) {
            g.setPaint(HILITED_COLOR);
            g.draw(shape);
        }

        g.setPaint(wp.getColor());
        g.fill(shape);

        int rectangleWidth = getRectangleWidth(g, wp);
        g.setPaint(getContrast(wp.getColor()));
        // The text starts half its measured width left of the point, which centres it in the box.
        // Its baseline, 16 pixels above the point, lies inside the box, which spans from 30 to 10
        // pixels above.
        g.drawString(getLabel(wp), (float)p.getX() - rectangleWidth / 2, (float)p.getY() - 16);
    }

    private String getLabel(final InfoWaypoint wp) {
        if (wp.getLabel() == null || wp.getLabel().isEmpty()) {
            return DUMMY_LABEL;
        }
        return wp.getLabel();
    }

    private int getRectangleWidth(final Graphics2D g, final InfoWaypoint wp) {
        return (int)g.getFontMetrics().getStringBounds(getLabel(wp), g).getWidth();
    }

    /**
     * Calculates the contrast-color for a given color.
     * 
     * @param color The input-color.
     * @return Black or White, depending on which gives better contrast.
     */
    private static final Color getContrast(final Color color) {
        // A weighted root of the squared channels, ranging from 0 to 255. Pure red gives
        // sqrt(0.299) * 255 ≈ 139, above 128, so the text is black; pure blue gives about 86, so
        // the text is white.
        double luminance =
                Math.sqrt(0.299 * Math.pow(color.getRed(), 2.0) + 0.587 * Math.pow(color.getGreen(), 2.0) + 0.114
                        * Math.pow(color.getBlue(), 2.0));
        return luminance > 128 ? Color.BLACK : Color.WHITE;
    }

    @Override
    public Shape getShape(final Graphics2D g, final InfoWaypoint wp) {
        Polygon triangle = new Polygon();
        triangle.addPoint(0, 0);
        triangle.addPoint(11, -11);
        triangle.addPoint(-11, -11);

        // The box is 10 pixels wider than the text and runs from y -30 to -10, while the triangle
        // runs from -11 to 0. They overlap by one pixel and merge into a single Area; for text 40
        // pixels wide, the box spans -25 to 25.
        int width = getRectangleWidth(g, wp);
        RoundRectangle2D rectangle =
                new RoundRectangle2D.Float(-width / 2 - 5, -30f, width + 10, 20f, 10f, 10f);
        Area area = new Area(triangle);
        area.add(new Area(rectangle));

        return area;
    }

    @Override
    public String getName() {
        return "Label";
    }
}
