/* Stand-in for KNIME's API (org.knime.base.node.viz.plotter.basic.BasicPlotterImpl): written from this project's callers. */
package org.knime.base.node.viz.plotter.basic;

/** The plain {@link BasicPlotter}. */
public class BasicPlotterImpl extends BasicPlotter {

    private static final long serialVersionUID = 1L;

    /** @param drawingPane the pane that draws the lines */
    public BasicPlotterImpl(final BasicDrawingPane drawingPane) {
        super(drawingPane);
    }
}
