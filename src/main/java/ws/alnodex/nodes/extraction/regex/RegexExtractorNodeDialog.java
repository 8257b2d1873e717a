/*
 * Builds the configuration dialog: input and output option panels sit above the RegExTractorUI
 * widget, and all values pass through one shared settings object on load and save. Loading picks a
 * mode. With a connected table, up to 25 rows are kept and the chosen cell's text is pushed into
 * the widget as a preview. Without one, a dummy table is built from the stored text and the widget
 * text becomes editable. Regex templates are read from the template store on each open and written
 * back whenever the widget reports a change.
 */
package ws.alnodex.nodes.extraction.regex;

import de.lanvitro.regextractor.RegExTractorUI;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTable;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.StringValue;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.DataAwareNodeDialogPane;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.util.ColumnSelectionComboxBox;

/**
 * <p>
 * A dialog for configuring {@link RegexExtractorNodeModel} nodes. The dialog consists of a simple part on the top
 * (input and output options) and the more complex {@link RegExTractorUI} widget in the center of the window.
 * </p>
 *
 * @see RegexExtractorNodeModel
 * @see RegExTractorUI
 */
@Deprecated
class RegexExtractorNodeDialog extends DataAwareNodeDialogPane {

    /**
     * TABLE_INPUT is used when an input spec or table is present. TEXT_INPUT is used when the
     * first spec is null; only then is the widget text editable and taken from the settings.
     */
    private static enum Mode {
        TABLE_INPUT, TEXT_INPUT;
    }

    /**
     * Caps the rows kept for preview; the spinner maximum is later lowered to the number actually
     * kept.
     */
    private static final int NUM_ROWS_TO_KEEP = 25;
    private static final long TIMEOUT_MS = 15000L;

    /**
     * Reused for every load and save: loadSettings overwrites its values, and saveSettingsTo
     * copies the widget state back into it before writing.
     */
    private final RegexExtractorNodeSettings nodeSettings = new RegexExtractorNodeSettings();

    private final RegExTractorUI regExTractorUI;
    private ColumnSelectionComboxBox inputColumnSelection;
    private JCheckBox dropInputCheckBox;
    private JSpinner previewRowSpinner;
    private JComboBox<RegexExtractorNodeSettings.Mapping> mappingBox;
    private JCheckBox appendRowKeyBox;

    private JLabel outputColumnNameOrPrefixLabel;

    private JTextField outputColumnNameOrPrefixField;

    /**
     * Stays null until a table is loaded; while it or previewRows is null, updatePreview does
     * nothing.
     */
    private DataTableSpec spec;

    private List<DataRow> previewRows;

    private Mode mode;

    private CardLayout inputCardLayout;
    private JPanel inputCardPanel;

    private JCheckBox dropFullMatchCheckBox;

    public RegexExtractorNodeDialog() {

        // construct the simple top part
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel inputOutputOptions = new JPanel(new GridLayout(1, 2, 10, 0));
        inputOutputOptions.add(createInputOptions());
        inputOutputOptions.add(createOutputOptions());
        panel.add(inputOutputOptions, BorderLayout.NORTH);

        // add the complex regex ui
        regExTractorUI = new RegExTractorUI();
        regExTractorUI.setPreferredSize(new Dimension(900, 450));
        // Read-only until internalLoadSettings switches it on for TEXT_INPUT mode.
        regExTractorUI.setTextEditable(false);
        // Every template change reported by the widget immediately persists the widget's whole
        // template list.
        regExTractorUI.addTemplateListener(() -> RegexExtractorTemplateSettings.save(regExTractorUI.getTemplates()));
        regExTractorUI.setTimeoutMs(TIMEOUT_MS);
        panel.add(regExTractorUI, BorderLayout.CENTER);

        addTab("Options", panel, false);

    }

    @Override
    public void onOpen() {
        // Reloaded on each open, so the widget shows the stored templates rather than the list
        // from construction time.
        regExTractorUI.setTemplates(RegexExtractorTemplateSettings.load());
    }

    private Component createInputOptions() {
        JPanel panel = new JPanel(new GridLayout());
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Input"),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        inputCardLayout = new CardLayout();
        inputCardPanel = new JPanel(inputCardLayout);
        panel.add(inputCardPanel);

        // drop down for input columns
        JPanel gridBagPanel = new JPanel(new GridBagLayout());

        // Only StringValue-compatible columns are offered, which the cast in updatePreview depends
        // on; changing the column refreshes the preview.
        inputColumnSelection = new ColumnSelectionComboxBox(null, StringValue.class);
        inputColumnSelection.addItemListener(e -> updatePreview());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        gridBagPanel.add(inputColumnSelection, c);

        dropInputCheckBox = new JCheckBox("Drop column");
        c.gridx++;
        gridBagPanel.add(dropInputCheckBox, c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // This spacer takes all extra width, pushing the preview controls to the right edge.
        gridBagPanel.add(new JLabel("    "), c);

        // row preview spinner
        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        gridBagPanel.add(new JLabel("Preview row:"), c);

        // The spinner is 1-based and starts with a maximum of 100; internalLoadSettings lowers the
        // maximum to the number of kept rows.
        previewRowSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
        previewRowSpinner.addChangeListener(e -> updatePreview());
        c.gridx++;
        gridBagPanel.add(previewRowSpinner, c);

        // Cards are keyed by Mode.toString(), the same key internalLoadSettings passes to show().
        inputCardPanel.add(Mode.TABLE_INPUT.toString(), gridBagPanel);
        inputCardPanel.add(Mode.TEXT_INPUT.toString(),
                new JLabel("No input table connected \u2013 enter some text below."));

        return panel;
    }

    private Component createOutputOptions() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Output"),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        // mapping method
        mappingBox = new JComboBox<>(RegexExtractorNodeSettings.Mapping.values());
        // Switching the mapping resets the name/prefix field to the default for that mapping.
        // During loading this also fires, which is why the stored text is applied afterwards.
        mappingBox.addItemListener(e -> {
            toggleOutputOptions(true);
        });
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        panel.add(mappingBox, c);

        c.gridx++;
        panel.add(new JLabel("  "), c);

        // output column name or prefix
        c.gridx++;
        outputColumnNameOrPrefixLabel = new JLabel("Prefix: ");
        panel.add(outputColumnNameOrPrefixLabel, c);
        outputColumnNameOrPrefixField = new JTextField();
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(outputColumnNameOrPrefixField, c);

        // append row key
        appendRowKeyBox = new JCheckBox("RowID");
        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        panel.add(appendRowKeyBox, c);

        // drop full match
        dropFullMatchCheckBox = new JCheckBox("No Full Match");
        c.gridx++;
        panel.add(dropFullMatchCheckBox, c);

        return panel;
    }

    /**
     * Uses the label "Name" for JSON and LIST and "Prefix" otherwise. On reset, JSON or LIST with
     * input column "text" gives "Matches for text", COLUMNS gives "Match $MATCHINDEX: ", and other
     * mappings give an empty field.
     */
    private void toggleOutputOptions(boolean resetNameOrPrefixField) {
        boolean isJsonOrList = EnumSet.of(RegexExtractorNodeSettings.Mapping.JSON,
            RegexExtractorNodeSettings.Mapping.LIST).contains(mappingBox.getSelectedItem());
        outputColumnNameOrPrefixLabel.setText(isJsonOrList ? "Name: " : "Prefix: ");
        if (resetNameOrPrefixField) {
            if (isJsonOrList) {
                outputColumnNameOrPrefixField.setText("Matches for " + inputColumnSelection.getSelectedColumn());
            } else if (mappingBox.getSelectedItem().equals(RegexExtractorNodeSettings.Mapping.COLUMNS)) {
                outputColumnNameOrPrefixField.setText("Match $MATCHINDEX: ");
            } else {
                outputColumnNameOrPrefixField.setText("");
            }
        }
        // Reads mode, so it gives the right answer only after internalLoadSettings has set it; the
        // RowID box is never shown in text mode.
        boolean showAppendKeyRow = EnumSet.of(RegexExtractorNodeSettings.Mapping.ROWS,
            RegexExtractorNodeSettings.Mapping.ROWS_OR_MISSING).contains(mappingBox.getSelectedItem())
                && mode == Mode.TABLE_INPUT;
        appendRowKeyBox.setVisible(showAppendKeyRow);

        // Hidden for every mapping not listed, for example JSON.
        boolean showDropFullMatch = EnumSet
                .of(RegexExtractorNodeSettings.Mapping.ROWS, RegexExtractorNodeSettings.Mapping.ROWS_OR_MISSING,
                        RegexExtractorNodeSettings.Mapping.SINGLE_ROW, RegexExtractorNodeSettings.Mapping.COLUMNS,
                        RegexExtractorNodeSettings.Mapping.LIST)
                .contains(mappingBox.getSelectedItem());
        dropFullMatchCheckBox.setVisible(showDropFullMatch);
    }

    @Override
    protected void loadSettingsFrom(final NodeSettingsRO settings, final PortObjectSpec[] specs)
            throws NotConfigurableException {
        // A null first spec means no input is connected. Settings are loaded first because the
        // dummy table is built from the stored text.
        if (specs[0] == null) {
            nodeSettings.loadSettings(settings); // load settings to create the dummy input table from the stored text
            DataTable inTable = nodeSettings.createDummyInTable();
            internalLoadSettings(Mode.TEXT_INPUT, settings, inTable.getDataTableSpec(), inTable);
        } else {
            internalLoadSettings(Mode.TABLE_INPUT, settings, (DataTableSpec)specs[0], null);
        }
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, BufferedDataTable[] input)
            throws NotConfigurableException {
        // The data-aware variant receives the executed table itself, so preview rows are
        // available.
        internalLoadSettings(Mode.TABLE_INPUT, settings, input[0].getSpec(), input[0]);
    }

    private void internalLoadSettings(Mode mode, NodeSettingsRO settings, DataTableSpec inSpec, DataTable inTable)
            throws NotConfigurableException {
        // Set first because the text handling below and toggleOutputOptions both branch on it.
        this.mode = mode;
        regExTractorUI.setTextEditable(mode == Mode.TEXT_INPUT);
        inputCardLayout.show(inputCardPanel, mode.toString());

        nodeSettings.loadSettings(settings);

        inputColumnSelection.update(inSpec, nodeSettings.getInputColumnName());
        dropInputCheckBox.setSelected(nodeSettings.isDropInputColumn());
        // Selecting the mapping triggers the reset listener, so the stored name or prefix must be
        // written after it, as the next line does.
        mappingBox.setSelectedItem(nodeSettings.getMapping());
        outputColumnNameOrPrefixField.setText(nodeSettings.getOutputColumnNameOrPrefix());
        appendRowKeyBox.setSelected(nodeSettings.isAppendInputId());
        // Stored text is shown only in text mode; in table mode the widget text comes from the
        // preview rows.
        if (this.mode == Mode.TEXT_INPUT) {
            regExTractorUI.setText(nodeSettings.getText());
        } else {
            regExTractorUI.setText("");
        }
        regExTractorUI.setRegex(nodeSettings.getPattern());
        regExTractorUI.setFlags(nodeSettings.getFlags());

        // keep a few rows for previewing input values
        if (inTable != null) {
            spec = inTable.getDataTableSpec();
            // Iterates the table sequentially and keeps at most the first NUM_ROWS_TO_KEEP rows.
            previewRows = StreamSupport.stream(inTable.spliterator(), false).limit(NUM_ROWS_TO_KEEP)
                    .collect(Collectors.toList());
            ((SpinnerNumberModel)previewRowSpinner.getModel()).setMaximum(previewRows.size());
            updatePreview();
        } else {
            // Without a table, the widget shows this notice instead of cell text, and the spinner
            // is disabled below.
            regExTractorUI.setText(
                    "### Preview not available. ###\n\nTo show the preview, make sure that the upstream node has executed and reopen the dialog. Alternatively, go to the KNIME preferences \u201cKNIME GUI\u201d and set the option \u201cExecute upstream nodes when needed\u201d to \u201cAlways\u201d.");
        }
        previewRowSpinner.setEnabled(inTable != null);

        dropFullMatchCheckBox.setSelected(nodeSettings.isDropFullMatchColumn());

        // Passing false keeps the loaded name or prefix instead of overwriting it with a default.
        toggleOutputOptions(false);
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.setInputColumnName(inputColumnSelection.getSelectedColumn());
        nodeSettings.setDropInputColumn(dropInputCheckBox.isSelected());
        nodeSettings.setMapping((RegexExtractorNodeSettings.Mapping)mappingBox.getSelectedItem());
        nodeSettings.setOutputColumnNameOrPrefix(outputColumnNameOrPrefixField.getText());
        nodeSettings.setAppendInputId(appendRowKeyBox.isSelected());

        // Saved in both modes; in table mode this is the current preview cell's text.
        nodeSettings.setText(regExTractorUI.getText());
        nodeSettings.setPattern(regExTractorUI.getRegex());
        nodeSettings.setFlags(regExTractorUI.getFlags());
        nodeSettings.setDropFullMatchColumn(dropFullMatchCheckBox.isSelected());

        nodeSettings.saveSettings(settings);
    }

    /**
     * Finds the selected column in the kept spec and converts the 1-based spinner value to a row
     * index; a value of 3 reads kept row index 2. A missing cell becomes empty text. An unknown
     * column or an out-of-range row leaves the widget text unchanged.
     */
    private void updatePreview() {
        if (spec == null || previewRows == null) {
            return;
        }
        int cellIndex = spec.findColumnIndex(inputColumnSelection.getSelectedColumn());
        if (cellIndex < 0) {
            return;
        }
        int rowNumber = (int)previewRowSpinner.getValue() - 1;
        if (rowNumber >= previewRows.size()) {
            return;
        }
        DataCell cell = previewRows.get(rowNumber).getCell(cellIndex);
        String text = cell.isMissing() ? "" : ((StringValue)cell).getStringValue();

        regExTractorUI.setText(text);
    }

}
