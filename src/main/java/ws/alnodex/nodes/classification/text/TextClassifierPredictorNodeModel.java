/*
 * Classifies the text in one column of the input table using the dictionary model from the other
 * input. It appends the predicted category, plus one probability column per category when enabled.
 * configure settles the text column, writes it back into the settings and builds the output spec
 * through createColumnRearranger. execute first stores the incoming model in dictionaryModel and
 * then builds the same rearranger. The rearranger's cell factory reads that field for each row and
 * clears it once the table is done.
 */
package ws.alnodex.nodes.classification.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.StringValue;
import org.knime.core.data.container.AbstractCellFactory;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;

import ws.alnodex.classification.text.DictionaryModel;
import ws.alnodex.classification.text.AlnodexTextClassifier;
import ws.alnodex.core.CategoryEntries;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * <p>
 * Implementation of TextClassifier Node
 * </p>
 */
public class TextClassifierPredictorNodeModel extends SimpleStreamableFunctionNodeModel {

    private static final NodeLogger logger = NodeLogger.getLogger(TextClassifierPredictorNodeModel.class);

    private final TextClassifierPredictorNodeSettings settings = new TextClassifierPredictorNodeSettings();

    /**
     * Shared by execute, createColumnRearranger and the cell factory; it is null during configure
     * and again after afterProcessing.
     */
    private DictionaryModel dictionaryModel;

    protected TextClassifierPredictorNodeModel() {
        // Input 0 is the classifier port, input 1 the text table and output 0 the extended table;
        // the trailing 1 and 0 name input 1 and output 0 as the streamed pair.
        super(new PortType[]{ITextClassifierPortObject.TYPE, BufferedDataTable.TYPE}, new PortType[]{BufferedDataTable.TYPE}, 1, 0);
    }

    @Override
    protected PortObject[] execute(final PortObject[] inData, final ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();

        ITextClassifierPortObject portObject = (ITextClassifierPortObject) inData[TextClassifierPredictorNodeSettings.CLASSIFIER_IN_PORT];
        dictionaryModel = portObject.getModel();

        BufferedDataTable textTable = (BufferedDataTable) inData[TextClassifierPredictorNodeSettings.TEXT_IN_PORT];

        ColumnRearranger rearranger = createColumnRearranger(textTable.getSpec());
        final BufferedDataTable out = exec.createColumnRearrangeTable(textTable, rearranger, exec);
        return new BufferedDataTable[]{out};
    }

    /**
     * Adds columns after the existing ones: with class distribution on, one double column per
     * category in sorted name order, then "predictedCategory" last in every case; e.g. categories
     * {sport, art} give art, sport, predictedCategory.
     */
    protected ColumnRearranger createColumnRearranger(final DataTableSpec textTableSpec) throws InvalidSettingsException {
        String textColumn = settings.getInputColumnName();
        if (textColumn == null) {
            throw new IllegalStateException("The column for the text input is not configured correctly.");
        }

        List<DataColumnSpec> colSpecs = new ArrayList<>();

        final List<String> categories;
        if (settings.isAppendClassDist()) {
            // Sorting a copy leaves the model's own collection untouched and fixes the column
            // order that getCells relies on.
            categories = new ArrayList<>(dictionaryModel.getCategories());
            Collections.sort(categories);
            for (int i = 0; i < categories.size(); i++) {
                String category = categories.get(i);
                colSpecs.add(new DataColumnSpecCreator(category, DoubleCell.TYPE).createSpec());
            }
        } else {
            categories = null;
        }
        colSpecs.add(new DataColumnSpecCreator("predictedCategory", StringCell.TYPE).createSpec());

        final int inputColumnIndex = textTableSpec.findColumnIndex(textColumn);
        // Checked only when assertions are enabled.
        assert inputColumnIndex > -1;
        final AlnodexTextClassifier textClassifier;
        // During configure no model is present, so no classifier is built; the rearranger is then
        // used only for its spec, and getCells does not run.
        if (dictionaryModel != null) {
            AlnodexTextClassifier.Scorer scorer = settings.createScorer();
            textClassifier = new AlnodexTextClassifier(dictionaryModel.getFeatureSetting(), scorer);
        } else {
            textClassifier = null;
        }
        DataColumnSpec[] colSpecArray = colSpecs.toArray(new DataColumnSpec[]{});
        AbstractCellFactory factory = new AbstractCellFactory(colSpecArray) {

            @Override
            public DataCell[] getCells(final DataRow row) {
                final boolean addCategoryRel = settings.isAppendClassDist();
                int numCategories = dictionaryModel.getNumCategories();
                // The cell layout mirrors colSpecs: probabilities at indices 0 to numCategories-1
                // and the prediction at the last index; e.g. 3 categories give 4 cells with the
                // prediction at index 3.
                int numCells = addCategoryRel ? numCategories + 1 : 1;
                DataCell[] cells = new DataCell[numCells];
                // A missing text cell yields a missing value in every output column instead of a
                // classification.
                if (row.getCell(inputColumnIndex).isMissing()) {
                    Arrays.fill(cells, DataType.getMissingCell());
                    return cells;
                }
                String text = ((StringValue) row.getCell(inputColumnIndex)).getStringValue();
                CategoryEntries result = textClassifier.classify(text, dictionaryModel);

                String categoryName = result.getMostLikelyCategory();
                cells[numCells - 1] = new StringCell(categoryName);

                if (addCategoryRel) {
                    for (int i = 0; i < numCategories; i++) {
                        String category = categories.get(i);
                        // categories holds the sorted names, so index i matches the i-th appended
                        // probability column.
                        double categoryRel = result.getProbability(category);
                        cells[i] = new DoubleCell(categoryRel);
                    }
                    return cells;
                } else {
                    return cells;
                }
            }

            @Override
            public void afterProcessing() {
                // Drops the model reference once all rows are processed, so it is not held after
                // the run.
                dictionaryModel = null;
            }
        };
        // Rows may then reach getCells on several threads at once, all sharing textClassifier and
        // dictionaryModel.
        factory.setParallelProcessing(true);
        ColumnRearranger rearranger = new ColumnRearranger(textTableSpec);
        rearranger.append(factory);
        return rearranger;
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        TextClassifierPortObjectSpec portObjectSpec = (TextClassifierPortObjectSpec) inSpecs[TextClassifierPredictorNodeSettings.CLASSIFIER_IN_PORT];
        DataTableSpec textTableSpec = (DataTableSpec) inSpecs[TextClassifierPredictorNodeSettings.TEXT_IN_PORT];

        DataColumnSpec textColSpec = null;
        // The column comes from three sources in turn: the name recorded in the classifier's spec
        // when none is configured, then the helper's lookup of the configured name as a string
        // column, then the helper's guess, which also sets a warning.
        if (settings.getInputColumnName() == null) {
            String textColumnName = portObjectSpec.getTextColumn();
            if (textColumnName != null) {
                logger.debug("Name of text column from PortObjectSpec: " + textColumnName);
            }
            textColSpec = textTableSpec.getColumnSpec(textColumnName);
        }
        if (textColSpec == null) {
           textColSpec = AlnodexKnimeHelper.getColumn(textTableSpec, settings.getInputColumnName(), StringValue.class);
        }
        if (textColSpec == null) {
            textColSpec = AlnodexKnimeHelper.guessColumn(textTableSpec, StringValue.class);
            setWarningMessage("Guessing input column: " + textColSpec.getName());
        }
        // Writing the choice back means execute and later configure calls use this column.
        settings.setInputColumnName(textColSpec.getName());

        // Category columns depend on the model, which is not available here, so no output spec is
        // given.
        if (settings.isAppendClassDist()) {
            return null;
        }
        ColumnRearranger rearranger = createColumnRearranger(textTableSpec);
        return new DataTableSpec[]{rearranger.createSpec()};
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        this.settings.saveSettingsTo(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.settings.loadValidatedSettingsFrom(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        this.settings.validateSettings(settings);
    }
}
