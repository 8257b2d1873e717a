/*
 * Configuration dialog for the second regex extractor node, in one of two modes fixed at
 * construction. In table mode the user picks a string column and a row number, and that cell's
 * text is shown in the embedded RegExTractorUI for live testing. In text mode the text typed into
 * that UI is itself the input and is saved with the settings. The load hooks copy a shared
 * RegexExtractor2NodeSettings into the widgets, keep up to 25 rows for the preview, and otherwise
 * show an overlay. saveSettingsTo copies the widgets back. Templates are reloaded on every open
 * and saved whenever the UI reports a template change.
 */
package ws.alnodex.nodes.extraction.regex2;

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

import ws.alnodex.nodes.extraction.regex.RegexExtractorTemplateSettings;

class RegexExtractor2NodeDialog extends DataAwareNodeDialogPane {
    /**
     * Upper bound on rows kept for the preview, and so also on the preview-row spinner's maximum
     * after loading.
     */
    private static final int NUM_ROWS_TO_KEEP = 25;
    /**
     * Passed to the regex UI as its timeout in milliseconds, which is 15 seconds.
     */
    private static final long TIMEOUT_MS = 15_000L;

    enum Mode {
        TABLE_INPUT,
        TEXT_INPUT
    }

    /**
     * A single settings object reused by every load and save, so a save carries over any values
     * not set from the widgets.
     */
    private final RegexExtractor2NodeSettings nodeSettings = new RegexExtractor2NodeSettings();
    private final RegExTractorUI regExTractorUI;
    private ColumnSelectionComboxBox inputColumnSelection;
    private JCheckBox dropInputCheckBox;
    private JSpinner previewRowSpinner;
    private JComboBox<RegexExtractor2NodeSettings.Mapping> mappingBox;
    private JCheckBox appendRowKeyBox;
    private JLabel outputColumnNameOrPrefixLabel;
    private JTextField outputColumnNameOrPrefixField;
    /**
     * Both stay null until a load supplies table data, and updatePreview does nothing while either
     * is null.
     */
    private DataTableSpec spec;
    private List<DataRow> previewRows;
    private final Mode mode;
    private CardLayout inputCardLayout;
    private JPanel inputCardPanel;
    private JCheckBox dropFullMatchCheckBox;

    /**
     * The builders assign the widget fields, so they must run before any load method uses those
     * fields.
     */
    RegexExtractor2NodeDialog(Mode mode) {
        this.mode = mode;

        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel inputOutputOptions = new JPanel(new GridLayout(1, 2, 10, 0));
        inputOutputOptions.add(createInputOptions());
        inputOutputOptions.add(createOutputOptions());

        panel.add(inputOutputOptions, BorderLayout.NORTH);
        regExTractorUI = new RegExTractorUI();
        regExTractorUI.setPreferredSize(new Dimension(900, 450));
        // Starts read-only; internalLoadSettings makes the text editable only in text mode.
        regExTractorUI.setTextEditable(false);
        // Each template change persists the UI's full list, and save drops the read-only presets
        // from it.
        regExTractorUI.addTemplateListener(() -> RegexExtractorTemplateSettings.save(this.regExTractorUI.getTemplates()));
        regExTractorUI.setTimeoutMs(TIMEOUT_MS);
        panel.add(regExTractorUI, BorderLayout.CENTER);
        addTab("Options", panel, false);
    }

    @Override
    public void onOpen() {
        // Reloading on each open picks up templates saved since the dialog was built.
        regExTractorUI.setTemplates(RegexExtractorTemplateSettings.load());
    }

    private Component createInputOptions() {
        JPanel panel = new JPanel(new GridLayout());
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Input"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        inputCardLayout = new CardLayout();
        inputCardPanel = new JPanel(inputCardLayout);
        panel.add(inputCardPanel);

        JPanel gridBagPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // Only columns compatible with StringValue are offered, which the cast in updatePreview
        // depends on; changing the selection refreshes the preview.
        inputColumnSelection = new ColumnSelectionComboxBox(null, StringValue.class);
        inputColumnSelection.addItemListener(e -> updatePreview());
        c.gridx = 0;
        c.gridy = 0;
        gridBagPanel.add(inputColumnSelection, c);
        dropInputCheckBox = new JCheckBox("Drop column");
        c.gridx++;
        gridBagPanel.add(dropInputCheckBox, c);
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        gridBagPanel.add(new JLabel("    "), c);
        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        gridBagPanel.add(new JLabel("Preview row:"), c);
        // Row numbers are 1-based, and the initial maximum of 100 is lowered at load time to the
        // number of rows kept.
        previewRowSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));
        previewRowSpinner.addChangeListener(e -> updatePreview());
        c.gridx++;
        gridBagPanel.add(previewRowSpinner, c);

        // Cards are keyed by the Mode constant names, so inputCardLayout.show(inputCardPanel,
        // mode.toString()) picks the matching one.
        inputCardPanel.add(Mode.TABLE_INPUT.toString(), gridBagPanel);
        inputCardPanel.add(Mode.TEXT_INPUT.toString(), new JLabel("No input table connected \u2013 enter some text below."));
        return panel;
    }

    private Component createOutputOptions() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder("Output"), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        mappingBox = new JComboBox<>(RegexExtractor2NodeSettings.Mapping.values());
        // Changing the mapping resets the name/prefix field to that mapping's default text.
        mappingBox.addItemListener(e -> toggleOutputOptions(true));

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        panel.add(mappingBox, c);

        c.gridx++;
        panel.add(new JLabel("  "), c);
        c.gridx++;
        outputColumnNameOrPrefixLabel = new JLabel("Prefix: ");
        panel.add(outputColumnNameOrPrefixLabel, c);
        outputColumnNameOrPrefixField = new JTextField();
        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(outputColumnNameOrPrefixField, c);
        appendRowKeyBox = new JCheckBox("RowID");
        c.gridx++;
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        panel.add(appendRowKeyBox, c);
        dropFullMatchCheckBox = new JCheckBox("No Full Match");
        c.gridx++;
        panel.add(dropFullMatchCheckBox);
        return panel;
    }

    /**
     * Example: with MATCH_COUNT and column "text" selected, the label becomes "Name: " and, when
     * resetting, the field becomes "Matches for text"; with COLUMNS it becomes "Prefix: " with
     * "Match $MATCHINDEX: "; other prefix mappings clear the field.
     */
    private void toggleOutputOptions(boolean resetNameOrPrefixField) {
        boolean showName = EnumSet.of(RegexExtractor2NodeSettings.Mapping.JSON, RegexExtractor2NodeSettings.Mapping.LIST, RegexExtractor2NodeSettings.Mapping.IS_MATCH, RegexExtractor2NodeSettings.Mapping.MATCH_COUNT).contains(mappingBox.getSelectedItem());
        outputColumnNameOrPrefixLabel.setText(showName ? "Name: " : "Prefix: ");
        if (resetNameOrPrefixField) {
            if (showName) {
                outputColumnNameOrPrefixField.setText("Matches for " + inputColumnSelection.getSelectedColumn());
            } else if (RegexExtractor2NodeSettings.Mapping.COLUMNS.equals(mappingBox.getSelectedItem())) {
                outputColumnNameOrPrefixField.setText("Match $MATCHINDEX: ");
            } else {
                outputColumnNameOrPrefixField.setText("");
            }
        }

        // The RowID option is shown only for the two row-producing mappings, and only when an
        // input table exists.
        boolean showAppendKeyRow = EnumSet.of(RegexExtractor2NodeSettings.Mapping.ROWS, RegexExtractor2NodeSettings.Mapping.ROWS_OR_MISSING).contains(mappingBox.getSelectedItem()) && mode == Mode.TABLE_INPUT;
        appendRowKeyBox.setVisible(showAppendKeyRow);

        boolean showDropFullMatch = EnumSet.of(RegexExtractor2NodeSettings.Mapping.ROWS, RegexExtractor2NodeSettings.Mapping.ROWS_OR_MISSING, RegexExtractor2NodeSettings.Mapping.SINGLE_ROW, RegexExtractor2NodeSettings.Mapping.COLUMNS, RegexExtractor2NodeSettings.Mapping.LIST).contains(mappingBox.getSelectedItem());
        dropFullMatchCheckBox.setVisible(showDropFullMatch);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, PortObjectSpec[] specs) throws NotConfigurableException {
        // In text mode the settings are loaded first so the dummy table can be built from them.
        // internalLoadSettings then loads them again and gets real data, so the text is never
        // replaced by the overlay.
        if (mode == Mode.TEXT_INPUT) {
            nodeSettings.loadSettings(settings);
            DataTable inTable = nodeSettings.createDummyInTable();
            internalLoadSettings(settings, inTable.getDataTableSpec(), inTable);
        } else {
            // Only a spec is available here, so inTable is null and the overlay explaining missing
            // data is shown.
            internalLoadSettings(settings, (DataTableSpec) specs[0], null);
        }
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, BufferedDataTable[] input) throws NotConfigurableException {
        // The data-aware variant receives executed input, so the first table's rows feed the
        // preview.
        internalLoadSettings(settings, input[0].getSpec(), input[0]);
    }

    private void internalLoadSettings(NodeSettingsRO settings, DataTableSpec inSpec, DataTable inTable) throws NotConfigurableException {
        regExTractorUI.setTextEditable(mode == Mode.TEXT_INPUT);
        inputCardLayout.show(inputCardPanel, mode.toString());

        nodeSettings.loadSettings(settings);

        inputColumnSelection.update(inSpec, nodeSettings.getInputColumnName());
        dropInputCheckBox.setSelected(nodeSettings.isDropInputColumn());
        // Selecting the mapping fires the combo listener, which resets the name/prefix field, so
        // the stored value must be set after it.
        mappingBox.setSelectedItem(nodeSettings.getMapping());
        outputColumnNameOrPrefixField.setText(nodeSettings.getOutputColumnNameOrPrefix());
        appendRowKeyBox.setSelected(nodeSettings.isAppendInputId());
        if (mode == Mode.TEXT_INPUT) {
            regExTractorUI.setText(nodeSettings.getText());
        } else {
            // In table mode the text is cleared here and later filled by updatePreview when data
            // is present.
            regExTractorUI.setText("");
        }
        regExTractorUI.setRegex(nodeSettings.getPattern());
        regExTractorUI.setFlags(nodeSettings.getFlags());
        if (inTable != null) {
            regExTractorUI.hideTextOverlay();
            // prepare preview
            spec = inTable.getDataTableSpec();
            // Only the first NUM_ROWS_TO_KEEP rows are buffered, and the spinner cannot go past
            // the number actually kept.
            previewRows = StreamSupport.stream(inTable.spliterator(), false).limit(NUM_ROWS_TO_KEEP).collect(Collectors.toList());
            ((SpinnerNumberModel) previewRowSpinner.getModel()).setMaximum(previewRows.size());
            updatePreview();
        } else {
            String message = "<html><div style='text-align:center'>" +
                    "<h2>Data not available</h2>" +
                    "<p>To show the text, make sure that the upstream node<br>has executed and reopen the dialog. Alternatively, go<br>to the KNIME preferences \u2192 \u201cKNIME GUI\u201d and set the option<br>\u201cExecute upstream nodes when needed\u201d to \u201cAlways\u201d.</p></div></html>";
            regExTractorUI.showTextOverlay(message);
        }
        // Without data there is nothing to preview, so the row spinner is disabled.
        previewRowSpinner.setEnabled(inTable != null);
        dropFullMatchCheckBox.setSelected(nodeSettings.isDropFullMatchColumn());
        // Passing false keeps the loaded name/prefix instead of replacing it with a default.
        toggleOutputOptions(false);
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        nodeSettings.setInputColumnName(inputColumnSelection.getSelectedColumn());
        nodeSettings.setDropInputColumn(dropInputCheckBox.isSelected());
        nodeSettings.setMapping((RegexExtractor2NodeSettings.Mapping) mappingBox.getSelectedItem());
        nodeSettings.setOutputColumnNameOrPrefix(outputColumnNameOrPrefixField.getText());
        nodeSettings.setAppendInputId(appendRowKeyBox.isSelected());
        // Saved in both modes; in table mode this is whatever preview text the UI is currently
        // showing.
        nodeSettings.setText(regExTractorUI.getText());
        nodeSettings.setPattern(regExTractorUI.getRegex());
        nodeSettings.setFlags(regExTractorUI.getFlags());
        nodeSettings.setDropFullMatchColumn(dropFullMatchCheckBox.isSelected());
        nodeSettings.saveSettings(settings);
    }

    /**
     * Example: spinner value 3 selects previewRows index 2; if fewer rows were kept, the displayed
     * text is left unchanged.
     */
    private void updatePreview() {
        if (spec == null || previewRows == null) {
            return;
        }
        int cellIndex = spec.findColumnIndex(inputColumnSelection.getSelectedColumn());
        // A negative index means the selected column is not in the spec, for example when nothing
        // is selected.
        if (cellIndex < 0) {
            return;
        }
        int rowNumber = (Integer) previewRowSpinner.getValue() - 1;
        if (rowNumber >= previewRows.size()) {
            return;
        }
        DataCell cell = previewRows.get(rowNumber).getCell(cellIndex);
        // A missing cell is shown as empty text instead of being cast to StringValue.
        String text = cell.isMissing() ? "" : ((StringValue) cell).getStringValue();
        regExTractorUI.setText(text);
    }

    @Override
    public boolean closeOnESC() {
        return false;
    }
}
