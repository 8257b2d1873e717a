/* Stand-in for KNIME's API (org.knime.base.node.viz.plotter.basic.BasicDrawingPane): written from this project's callers. */
package org.knime.base.node.viz.plotter.basic;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;

/** Draws lines of (x, y) points in axes scaled to the points' ranges. */
public class BasicDrawingPane extends JPanel {

    private static final long serialVersionUID = 1L;

    /** Left and top margin; the bottom one leaves room for a legend under the x axis. */
    private static final int MARGIN = 40, BOTTOM = 80;

    /** A line: its points, color and stroke. */
    record Line(double[] x, double[] y, Color color, Stroke stroke) {
    }

    private final List<Line> lines = new CopyOnWriteArrayList<>();

    private Rectangle selection;

    /** A white pane. */
    public BasicDrawingPane() {
        setBackground(Color.WHITE);
    }

    void addLine(final Line line) {
        lines.add(line);
    }

    void clearLines() {
        lines.clear();
    }

    /** @param selection the marked rectangle, or <code>null</code> */
    public void setSelection(final Rectangle selection) {
        this.selection = selection;
        repaint();
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        paintContent(g);
    }

    /** @param g draws the axes with their ranges, the lines, and the selection */
    public synchronized void paintContent(final Graphics g) {
        double minX = Double.POSITIVE_INFINITY, maxX = Double.NEGATIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY, maxY = Double.NEGATIVE_INFINITY;
        for (Line line : lines) {
            for (int i = 0; i < line.x.length; i++) {
                minX = Math.min(minX, line.x[i]);
                maxX = Math.max(maxX, line.x[i]);
                minY = Math.min(minY, line.y[i]);
                maxY = Math.max(maxY, line.y[i]);
            }
        }
        int w = getWidth() - 2 * MARGIN, h = getHeight() - MARGIN - BOTTOM;
        g.setColor(Color.BLACK);
        g.drawLine(MARGIN, MARGIN + h, MARGIN + w, MARGIN + h);
        g.drawLine(MARGIN, MARGIN, MARGIN, MARGIN + h);
        if (minX > maxX) {
            return;
        }
        double spanX = maxX > minX ? maxX - minX : 1, spanY = maxY > minY ? maxY - minY : 1;
        g.drawString(String.format("%.3g", minX), MARGIN, MARGIN + h + 15);
        g.drawString(String.format("%.3g", maxX), MARGIN + w - 30, MARGIN + h + 15);
        g.drawString(String.format("%.3g", minY), 2, MARGIN + h);
        g.drawString(String.format("%.3g", maxY), 2, MARGIN + 10);
        Graphics2D g2 = (Graphics2D)g.create();
        for (Line line : lines) {
            g2.setColor(line.color);
            g2.setStroke(line.stroke);
            int[] px = new int[line.x.length], py = new int[line.y.length];
            for (int i = 0; i < px.length; i++) {
                px[i] = MARGIN + (int)Math.round((line.x[i] - minX) / spanX * w);
                py[i] = MARGIN + h - (int)Math.round((line.y[i] - minY) / spanY * h);
            }
            g2.drawPolyline(px, py, px.length);
        }
        if (selection != null) {
            g2.setColor(Color.GRAY);
            g2.draw(selection);
        }
        g2.dispose();
    }
}
