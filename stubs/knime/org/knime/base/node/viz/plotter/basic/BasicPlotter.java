/* Stand-in for KNIME's API (org.knime.base.node.viz.plotter.basic.BasicPlotter): written from this project's callers. */
package org.knime.base.node.viz.plotter.basic;

import java.awt.Color;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import org.knime.base.node.util.DataArray;
import org.knime.base.node.viz.plotter.AbstractPlotter;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataRow;
import org.knime.core.data.DoubleValue;

/** A plotter that draws lines taken from two columns of a data array. */
public abstract class BasicPlotter extends AbstractPlotter {

    private static final long serialVersionUID = 1L;

    /** @param drawingPane the pane that draws the lines */
    protected BasicPlotter(final BasicDrawingPane drawingPane) {
        super(drawingPane);
    }

    /**
     * Adds a line through the rows' (x, y) points; rows with a missing or non-numeric cell are left out.
     *
     * @param data the rows
     * @param xColumn the column of the x values
     * @param yColumn the column of the y values
     * @param color the line's color
     * @param stroke the line's stroke
     */
    public void addLine(final DataArray data, final int xColumn, final int yColumn, final Color color,
        final Stroke stroke) {
        List<double[]> points = new ArrayList<>();
        for (DataRow row : data) {
            DataCell x = row.getCell(xColumn), y = row.getCell(yColumn);
            if (x instanceof DoubleValue xv && y instanceof DoubleValue yv) {
                points.add(new double[] {xv.getDoubleValue(), yv.getDoubleValue()});
            }
        }
        double[] xs = points.stream().mapToDouble(p -> p[0]).toArray();
        double[] ys = points.stream().mapToDouble(p -> p[1]).toArray();
        getDrawingPane().addLine(new BasicDrawingPane.Line(xs, ys, color, stroke));
        getDrawingPane().repaint();
    }

    /** Removes all lines. */
    public void reset() {
        getDrawingPane().clearLines();
        getDrawingPane().repaint();
    }

    @Override
    public void updatePaintModel() {
        getDrawingPane().repaint();
    }
}
