/*
 * Plots the model's threshold table as lines of precision, recall, F1 and accuracy against the
 * threshold, with a colored legend in the lower-left corner. On every repaint the drawing pane
 * paints the legend, including the best F1 and its threshold from getMaxF1. The plotter rebuilds
 * its lines from getNodeModel().getDataArray(0) in updatePaintModel. modelChanged triggers that
 * rebuild and rescales the plot only when the model holds data.
 */
package ws.alnodex.nodes.helper.math;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Stroke;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.knime.base.node.util.DataArray;
import org.knime.base.node.viz.plotter.AbstractPlotter;
import org.knime.base.node.viz.plotter.basic.BasicDrawingPane;
import org.knime.base.node.viz.plotter.basic.BasicPlotter;
import org.knime.base.node.viz.plotter.basic.BasicPlotterImpl;
import org.knime.core.data.DataRow;
import org.knime.core.data.DoubleValue;
import org.knime.core.node.NodeView;

public class ThresholdAnalyzerNodeView extends NodeView<ThresholdAnalyzerNodeModel> {

    /**
     * Each color is used for both a legend label and its line, so the two stay matched.
     */
    private static final Color PR_COLOR = Color.GREEN;
    private static final Color RC_COLOR = Color.ORANGE;
    private static final Color F1_COLOR = Color.BLUE;
    private static final Color ACCURACY_COLOR = Color.RED;

    private final BasicPlotter plotter;

    protected ThresholdAnalyzerNodeView(final ThresholdAnalyzerNodeModel nodeModel) {
        super(nodeModel);

        // create a new component to be shown as the NodeView
        BasicDrawingPane drawingPane = new BasicDrawingPane() {
            private static final long serialVersionUID = 1L;

            @Override
            public synchronized void paintContent(Graphics g) {
                super.paintContent(g);
                // Labels stack upward from a 3-pixel bottom margin, one font height apart; with a
                // pane height of 300 and a font height of 15, Precision sits at y 252, Recall at
                // 267, F1 at 282 and Accuracy at 297.
                int height = g.getFontMetrics().getHeight();
                g.setColor(PR_COLOR);
                g.drawString("Precision", 3, getHeight() - 3 * height - 3);
                g.setColor(RC_COLOR);
                g.drawString("Recall", 3, getHeight() - 2 * height - 3);
                g.setColor(F1_COLOR);
                g.drawString("F1 " + getMaxF1(), 3, getHeight() - height - 3);
                if (getNodeModel() != null && getNodeModel().getDataArray(0) != null) {
                    DataArray data = getNodeModel().getDataArray(0);
                    boolean hasAccuracy = data.getDataTableSpec().getNumColumns() > 3;
                    if (hasAccuracy) {
                        g.setColor(ACCURACY_COLOR);
                        g.drawString("Accuracy", 3, getHeight() - 3);
                    }
                }
            }
        };

        plotter = new BasicPlotterImpl(drawingPane) {

            private static final long serialVersionUID = 1L;

            {
                // Removing the selection listener stops mouse drags from selecting in the plot.
                removeMouseListener(AbstractPlotter.SelectionMouseListener.class);
            }

            @Override
            public void updatePaintModel() {
                super.updatePaintModel();
                // reset runs before the lines are added, so each rebuild starts over instead of
                // adding to the lines from the previous model.
                reset();
                if (getNodeModel() != null && getNodeModel().getDataArray(0) != null) {
                    DataArray data = getNodeModel().getDataArray(0);
                    Stroke stroke = new BasicStroke(2f);
                    // Every line uses column 0, the threshold, for x and the named metric column
                    // for y.
                    addLine(data, 0, 1, PR_COLOR, stroke); // pr, green
                    addLine(data, 0, 2, RC_COLOR, stroke); // rc, orange
                    addLine(data, 0, 3, F1_COLOR, stroke); // f1, blue
                    boolean hasAccuracy = data.getDataTableSpec().getNumColumns() > 3;
                    if (hasAccuracy) {
                        addLine(data, 0, 4, ACCURACY_COLOR, stroke); // acc, red
                    }
                }
            }

        };
        setComponent(plotter);
    }

    /**
     * Extracts the maximum F1 value from the table.
     * 
     * @return A description of the maximum F1 value and its threshold, or "???" if no data is available.
     */
    private String getMaxF1() {
        if (getNodeModel() != null && getNodeModel().getDataArray(0) != null) {
            DataArray data = getNodeModel().getDataArray(0);
            // The strict comparison keeps the first row that reaches the maximum; for F1 values
            // 0.5, 0.8 and 0.8 at thresholds 0.1, 0.2 and 0.3 it reports "(max = 0.800 at 0.2)".
            double maxFOne = Double.NEGATIVE_INFINITY;
            double atThreshold = Double.MIN_VALUE;
            for (DataRow row : data) {
                double fOne = ((DoubleValue) row.getCell(3)).getDoubleValue();
                if (fOne > maxFOne) {
                    maxFOne = fOne;
                    atThreshold = ((DoubleValue) row.getCell(0)).getDoubleValue();
                }
            }
            NumberFormat format = new DecimalFormat("#0.000");
            return "(max = " + format.format(maxFOne) + " at " + atThreshold + ")";
        }
        return "???";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void modelChanged() {
        // Without data the plot is left as it is, because updatePaintModel has nothing to draw.
        if (getNodeModel() != null && getNodeModel().getDataArray(0) != null) {
            plotter.updatePaintModel();
            // Rescales the axes to the new lines after each rebuild.
            plotter.fitToScreen();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onClose() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onOpen() {
    }

}
