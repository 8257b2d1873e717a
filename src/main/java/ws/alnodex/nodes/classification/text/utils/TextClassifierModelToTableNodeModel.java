/*
 * Turns a text classifier model from the input port into two tables. The first has one row per
 * dictionary term, with a value per category and a total count. The second has one row per
 * category, with its prior. A single boolean setting switches the category values in both tables
 * between absolute counts as long cells and probabilities as double cells. execute builds the
 * terms table first and the priors table second, and returns them in that order to match the two
 * output ports.
 */
package ws.alnodex.nodes.classification.text.utils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.RowKey;
import org.knime.core.data.def.DefaultRow;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataContainer;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

import ws.alnodex.classification.text.DictionaryModel;
import ws.alnodex.core.Category;
import ws.alnodex.core.CategoryEntries;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.classification.text.ITextClassifierPortObject;
import ws.alnodex.nodes.classification.text.TextClassifierLearnerNodeModel;

public class TextClassifierModelToTableNodeModel extends NodeModel {

    private static final NodeLogger logger = NodeLogger.getLogger(TextClassifierLearnerNodeModel.class);

    // === SETTINGS === //

    static final String CFGKEY_RELATIVE_COUNTS = "relativeCounts";

    /**
     * Each table builder reads this separately at execute time, so both outputs use the same mode.
     */
    private final SettingsModelBoolean settingRelativeCounts = TextClassifierModelToTableNodeDialog.createSettingsRelativeCounts();

    protected TextClassifierModelToTableNodeModel() {
        // There are two table output ports: index 0 receives the terms table and index 1 receives
        // the category priors.
        super(new PortType[] {ITextClassifierPortObject.TYPE},
                new PortType[] {BufferedDataTable.TYPE, BufferedDataTable.TYPE});
    }

    @Override
    protected PortObject[] execute(PortObject[] inData, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();

        // unpack model
        ITextClassifierPortObject portObject = (ITextClassifierPortObject)inData[0];
        DictionaryModel model = portObject.getModel();

        BufferedDataTable termsTable = createTermsTable(exec, model);
        BufferedDataTable categoryPriorsTable = createCategoryPriorsTable(exec, model);

        return new BufferedDataTable[] {termsTable, categoryPriorsTable};
    }

    /**
     * Produces a two-column table holding each category name and either its prior probability or
     * its document count, depending on the relative-counts setting. Rows follow the iteration
     * order of model.getDocumentCounts().
     */
    private BufferedDataTable createCategoryPriorsTable(ExecutionContext exec, DictionaryModel model)
            throws CanceledExecutionException {
        // build and create output spec
        DataColumnSpec[] colSpecs = new DataColumnSpec[2];
        colSpecs[0] = new DataColumnSpecCreator("Category", StringCell.TYPE).createSpec();

        boolean relativeCounts = settingRelativeCounts.getBooleanValue();
        // The second column's type must match the cells added in the loop below; both places test
        // the same flag.
        if (relativeCounts) {
            colSpecs[1] = new DataColumnSpecCreator("probability", DoubleCell.TYPE).createSpec();
        } else {
            colSpecs[1] = new DataColumnSpecCreator("count", LongCell.TYPE).createSpec();
        }

        // create output table
        DataTableSpec outputSpec = new DataTableSpec(colSpecs);
        BufferedDataContainer container = exec.createDataContainer(outputSpec);

        // fill table
        exec.setProgress("Creating category priors table");

        long rowIdx = 0;
        for (Category category : model.getDocumentCounts()) {
            // Row keys are numbered consecutively from the long counter, so the third category
            // gets the key for index 2.
            RowKey key = RowKey.createRowKey(rowIdx++);

            DataCell[] cells = new DataCell[2];
            cells[0] = new StringCell(category.getName());
            if (relativeCounts) {
                cells[1] = new DoubleCell(category.getProbability());
            } else {
                cells[1] = new LongCell(category.getCount());
            }

            container.addRowToTable(new DefaultRow(key, cells));

            // check if executing has been canceled
            exec.checkCanceled();
        }

        // The container must be closed before its table can be fetched.
        container.close();
        return container.getTable();
    }

    /**
     * Builds the wide terms table: a Token column, one column per category name in
     * model.getCategories() order, and a final count column with each term's total. Category cells
     * are long counts or double probabilities, depending on the setting, but the total stays a
     * long in both modes.
     */
    private BufferedDataTable createTermsTable(ExecutionContext exec, DictionaryModel model)
            throws CanceledExecutionException {
        boolean relativeCounts = settingRelativeCounts.getBooleanValue();

        // build and create output spec
        int numColumns = 2 + model.getCategories().size();
        // With categories [spam, ham] this gives 4 columns: Token, spam, ham and count.
        DataColumnSpec[] allColSpecs = new DataColumnSpec[numColumns];
        allColSpecs[0] = new DataColumnSpecCreator("Token", StringCell.TYPE).createSpec();

        int idx = 1;
        for (String categoryName : model.getCategories()) {
            DataType type = relativeCounts ? DoubleCell.TYPE : LongCell.TYPE;
            allColSpecs[idx++] = new DataColumnSpecCreator(categoryName, type).createSpec();
        }
        allColSpecs[idx++] = new DataColumnSpecCreator("count", LongCell.TYPE).createSpec();
        logger.debug("Col spec = " + Arrays.toString(allColSpecs));

        // create output table
        DataTableSpec outputSpec = new DataTableSpec(allColSpecs);
        BufferedDataContainer container = exec.createDataContainer(outputSpec);

        // fill table
        long rowIdx = 0;
        // Iterates over the model itself and writes one row per dictionary entry.
        for (DictionaryModel.DictionaryEntry dictionaryEntry : model) {
            CategoryEntries categoryEntries = dictionaryEntry.getCategoryEntries();
            RowKey key = RowKey.createRowKey(rowIdx++);

            DataCell[] cells = new DataCell[numColumns];
            String term = dictionaryEntry.getTerm();
            cells[0] = new StringCell(term);
            int colIdx = 1;
            // Looping over getCategories() again keeps each cell aligned with the header built
            // above, provided the model returns the categories in the same order on both calls.
            for (String categoryName : model.getCategories()) {
                if (relativeCounts) {
                    cells[colIdx++] = new DoubleCell(categoryEntries.getProbability(categoryName));
                } else {
                    cells[colIdx++] = new LongCell(categoryEntries.getCount(categoryName));
                }
            }
            // At this point colIdx equals numColumns - 1, the last slot, which holds the total
            // count.
            cells[colIdx++] = new LongCell(categoryEntries.getTotalCount());
            DataRow row = new DefaultRow(key, cells);
            container.addRowToTable(row);

            // check if executing has been canceled
            exec.checkCanceled();
            // Progress is the number of rows written divided by the model's term count, so 50 of
            // 200 terms reports 0.25. The cancel check just before this lets a cancel stop the
            // loop after any row.
            exec.setProgress((double)rowIdx / model.getNumTerms(), "Appended row for '" + term + "'.");
        }

        container.close();
        return container.getTable();
    }

    @Override
    protected void reset() {
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Both entries stay null, so the table specs are unknown until execution; the columns
        // depend on the model's categories, which only execute reads.
        return new PortObjectSpec[2];
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        settingRelativeCounts.saveSettingsTo(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // Runs only after validateSettings has accepted the value, following the framework's call
        // order.
        settingRelativeCounts.loadSettingsFrom(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        settingRelativeCounts.validateSettings(settings);
    }

    @Override
    protected void loadInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

}
