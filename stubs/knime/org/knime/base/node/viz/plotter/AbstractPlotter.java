/* Stand-in for KNIME's API (org.knime.base.node.viz.plotter.AbstractPlotter): written from this project's callers. */
package org.knime.base.node.viz.plotter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JPanel;

import org.knime.base.node.viz.plotter.basic.BasicDrawingPane;

/**
 * A panel that shows a drawing pane; dragging the mouse over the pane marks a selection
 * rectangle until the {@link SelectionMouseListener} is removed.
 */
public abstract class AbstractPlotter extends JPanel {

    private static final long serialVersionUID = 1L;

    private final BasicDrawingPane drawingPane;

    /** @param drawingPane the pane that draws the content */
    protected AbstractPlotter(final BasicDrawingPane drawingPane) {
        super(new BorderLayout());
        this.drawingPane = drawingPane;
        drawingPane.setPreferredSize(new Dimension(640, 420));
        add(drawingPane, BorderLayout.CENTER);
        SelectionMouseListener selection = new SelectionMouseListener();
        drawingPane.addMouseListener(selection);
        drawingPane.addMouseMotionListener(selection);
    }

    /** @return the drawing pane */
    public BasicDrawingPane getDrawingPane() {
        return drawingPane;
    }

    /** @param listenerClass the class of the drawing pane's mouse listeners to remove */
    public void removeMouseListener(final Class<?> listenerClass) {
        for (MouseListener listener : drawingPane.getMouseListeners()) {
            if (listenerClass.isInstance(listener)) {
                drawingPane.removeMouseListener(listener);
                drawingPane.removeMouseMotionListener((SelectionMouseListener)listener);
            }
        }
    }

    /** Takes the data to draw anew. */
    public abstract void updatePaintModel();

    /** Scales the content to the pane: the drawing pane fits the data's ranges when painting. */
    public void fitToScreen() {
        drawingPane.revalidate();
        drawingPane.repaint();
    }

    /** Marks the rectangle dragged over the drawing pane as the selection. */
    public class SelectionMouseListener extends MouseAdapter {

        private Point start;

        @Override
        public void mousePressed(final MouseEvent e) {
            start = e.getPoint();
            drawingPane.setSelection(null);
        }

        @Override
        public void mouseDragged(final MouseEvent e) {
            if (start != null) {
                Rectangle selection = new Rectangle(start);
                selection.add(e.getPoint());
                drawingPane.setSelection(selection);
            }
        }
    }
}
