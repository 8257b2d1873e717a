/*
 * Tests three calculator nodes and a statistics view. The first test feeds a ranking of Boolean
 * relevance flags to the average-precision node and checks three appended columns. The second
 * shows that the RMSE node guesses its prediction column before execute refuses for want of a
 * licence. The rest check ThresholdAnalyzer's per-threshold figures directly, then write a
 * statistics table to disk, load it into the threshold node, and open its view to read the best F1
 * it reports.
 */
package ws.alnodex.nodes.helper.math;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.run;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.knime.core.data.container.DataContainer;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeView;
import org.knime.core.node.port.PortObjectSpec;

import hostexample.Plugin;
import ws.alnodex.helper.math.ThresholdAnalyzer;

class MathNodesTest {

    @Test
    void averagePrecisionAlongTheRanking() throws Exception {
        APCalculatorNodeModel model = model("APCalculator", Map.of());
        // The rows are relevant, not relevant, missing and relevant. The missing row gets missing
        // outputs and does not count as a rank position.
        BufferedDataTable in = table("rel:Boolean", "true", "false", "", "true");
        model.hostConfigure(new PortObjectSpec[] {in.getSpec()});
        BufferedDataTable out = rearrange(in, model.createColumnRearranger(in.getSpec()));
        // numRel is the running count of relevant rows: 1, 1, then 2 at the fourth row.
        assertEquals("[1, 1, ?, 2]", column(out, "numRel").toString().replace("MissingCell", "?"));
        // P@K is numRel over the rank among non-missing rows. At the fourth row that is 2/3 =
        // 0.667, because the missing row is skipped.
        assertEquals("[1.0, 0.5, ?, 0.6666666666666666]", column(out, "P@K").toString().replace("MissingCell", "?"));
        // AP averages the precision at each relevant row. After the second row it stays 1.0, since
        // that row is not relevant. At the fourth row it is (1.0 + 2/3) / 2 = 0.8333.
        assertEquals("[1.0, 1.0, ?, 0.8333333333333333]", column(out, "AP").toString().replace("MissingCell", "?"));
    }

    @Test
    void rmseGuessesItsColumnsBeforeTheLicenceCheck() throws Exception {
        RMSECalculatorNodeModel model = model("RMSECalculator", Map.of());
        // The table has two numeric columns, so the node guesses "pred" for the predicted value.
        // It records the warning and only then fails on the licence.
        Exception refusal = assertThrows(Exception.class, () -> run(model, table("real:Double,pred:Double", "1,2")));
        assertEquals("Guessing input column for predicted value: pred", model.getWarningMessage());
        assertEquals(true, refusal.getMessage().contains("licence"));
        // With a single numeric column configure has no pair to guess and throws.
        PortObjectSpec[] oneColumn = {table("real:Double").getSpec()};
        assertThrows(InvalidSettingsException.class, () -> model.hostConfigure(oneColumn));
    }

    @Test
    void thresholdFiguresOfASmallTable() {
        // Ten bins give eleven entries, at thresholds 0.0, 0.1, … up to 1.0.
        ThresholdAnalyzer analyzer = new ThresholdAnalyzer(10);
        double[] confidences = {0.9, 0.8, 0.6, 0.3, 0.2};
        for (int i = 0; i < confidences.length; i++) {
            // Even indexes are positive, so 0.9, 0.6 and 0.2 are relevant and 0.8 and 0.3 are not:
            // 3 positives and 2 negatives.
            analyzer.add(i % 2 == 0, confidences[i]);
        }
        List<String> figures = new ArrayList<>();
        for (ThresholdAnalyzer.ThresholdEntry entry : analyzer) {
            figures.add(String.format("%.1f: %.3f %.3f %.3f %.1f", entry.getThreshold(), entry.getPrecision(),
                    entry.getRecall(), entry.getF1(), entry.getAccuracy()));
        }
        assertEquals(11, figures.size());
        // all retrieved; 0.2 at its own bin's threshold; 2 of 3 above 0.5; none
        assertEquals("0.0: 0.600 1.000 0.750 0.6", figures.get(0));
        assertEquals("0.2: 0.600 1.000 0.750 0.6", figures.get(2));
        // At 0.5 the values 0.9, 0.8 and 0.6 are retrieved. Precision and recall are both 2/3.
        // Accuracy is 3/5, counting two true positives and the rejected 0.3.
        assertEquals("0.5: 0.667 0.667 0.667 0.6", figures.get(5));
        // At 1.0 nothing is retrieved. Precision is reported as 1, and accuracy is 2/5, from the
        // two negatives alone.
        assertEquals("1.0: 1.000 0.000 0.000 0.4", figures.get(10));
    }

    /** Writes a statistics table as saveInternals does and opens the view on the loaded internals. */
    private static String maxF1(String... rows) throws Exception {
        File dir = Files.createTempDirectory("threshold").toFile();
        // The file must be named "thresholdData" inside the directory, because hostLoadInternals
        // is given only the directory.
        DataContainer.writeToZip(table(rows), new File(dir, "thresholdData"), new ExecutionMonitor());
        ThresholdAnalyzerNodeModel model = model("ThresholdAnalyzer", Map.of());
        model.hostLoadInternals(dir);
        NodeView<NodeModel> view = Plugin.start().factory("ThresholdAnalyzer").createNodeView(0, model);
        // The view is opened on the Swing event thread. invokeAndWait blocks until it is built, so
        // getMaxF1 reads a finished view.
        SwingUtilities.invokeAndWait(view::hostOpen);
        // getMaxF1 is declared on the view class and is not public, so it is called through
        // reflection.
        Method maxF1 = ThresholdAnalyzerNodeView.class.getDeclaredMethod("getMaxF1");
        maxF1.setAccessible(true);
        return (String) maxF1.invoke(view);
    }

    @Test
    void viewShowsTheBestF1OfTheSavedInternals() throws Exception {
        String header = "Threshold:Double,Precision:Double,Recall:Double,F-One:Double,Accuracy:Double";
        // The middle row has the highest F1, 0.8, so the label shows it with three decimals next
        // to that row's threshold, 0.5.
        assertEquals("(max = 0.800 at 0.5)", maxF1(header, "0,0.5,1,0.6,0.5", "0.5,0.8,0.8,0.8,0.8", "1,1,0,0,0.5"));
        // all F1 values 0: the first row's threshold
        assertEquals("(max = 0.000 at 0.1)", maxF1(header, "0.1,1,0,0,0.5", "0.9,1,0,0,0.5"));
    }

}
