/*
 * Builds the configuration dialog for the multipart entity node as a grid of NUM_INPUT_ROWS rows,
 * each with an input column selector, an editable content type box, a part name field and a file
 * name field. The four widget lists are parallel: index i of each list belongs to row i. Choosing
 * a column enables its row and fills in the name with the column name, while clearing it disables
 * and empties the row. Saving turns each row with a chosen column into a settings entry, and
 * loading fills rows in entry order, leaving the remaining rows without a column.
 */
package ws.alnodex.nodes.retrieval.utils.multipart;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.knime.core.data.DataTableSpec;
import org.knime.core.data.StringValue;
import org.knime.core.data.blob.BinaryObjectDataValue;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.NotConfigurableException;
import org.knime.core.node.util.ColumnSelectionPanel;
import org.knime.core.node.util.DataValueColumnFilter;

import ws.alnodex.nodes.retrieval.HttpRetrieverNodeSettings;
import ws.alnodex.nodes.retrieval.utils.multipart.MultipartEncodedHttpEntityCreateNodeSettings.SettingsEntry;

/**
 * Node dialog for {@link MultipartEncodedHttpEntityCreatorNodeModel}.
 */
class MultipartEncodedHttpEntityCreatorNodeDialog extends NodeDialogPane {

    /**
     * Fixed number of part rows; when settings hold more entries than this, the dialog shows only
     * the first ten.
     */
    private static final int NUM_INPUT_ROWS = 10;

    /**
     * Parallel per-row widget lists, filled in row order by createOptionsPanel.
     */
    private final List<ColumnSelectionPanel> entityComboBoxes = new ArrayList<>();
    private final List<JComboBox<String>> contentTypeComboBoxes = new ArrayList<>();
    private final List<JTextField> nameFields = new ArrayList<>();
    private final List<JTextField> fileNameFields = new ArrayList<>();

    /** Text field for the name of the appended entity column. */
    private JTextField entityOutColumnName;

    protected MultipartEncodedHttpEntityCreatorNodeDialog() {
        addTab("Options", createOptionsPanel());
    }

    private Component createOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 0, 2, 0);
        c.anchor = GridBagConstraints.LINE_START;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;

        // headers
        c.gridx = 0;
        c.gridy = 0;
        panel.add(new JLabel("Input column"));
        c.gridx++;
        panel.add(new JLabel("Content type"));
        c.gridx++;
        panel.add(new JLabel("Name"));
        c.gridx++;
        panel.add(new JLabel("File name"));

        for (int i = 0; i < NUM_INPUT_ROWS; i++) {
            c.gridx = 0;
            c.gridy++;
            // Only string or binary columns are offered, the two cell kinds the model can encode.
            DataValueColumnFilter columnFilter = new DataValueColumnFilter(StringValue.class, BinaryObjectDataValue.class);
            // A null selection in this panel marks the row as unused.
            ColumnSelectionPanel entityPanel = new ColumnSelectionPanel(null, columnFilter, true);
            panel.add(entityPanel, c);
            entityComboBoxes.add(entityPanel);
            c.gridx++;
            JComboBox<String> contentTypeComboBox = new JComboBox<>(HttpRetrieverNodeSettings.ENTITY_CONTENT_TYPES.toArray(new String[0]));
            // Editable so that a content type outside the preset list can be typed in.
            contentTypeComboBox.setEditable(true);
            panel.add(contentTypeComboBox, c);
            contentTypeComboBoxes.add(contentTypeComboBox);
            c.gridx++;
            JTextField nameField = new JTextField(10);
            panel.add(nameField, c);
            nameFields.add(nameField);
            c.gridx++;
            JTextField fileNameField = new JTextField(10);
            panel.add(fileNameField, c);
            fileNameFields.add(fileNameField);

            // The listener captures this row's own widgets, so each row reacts only to its own
            // column selector.
            entityPanel.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    boolean enabled = entityPanel.getSelectedColumn() != null;
                    contentTypeComboBox.setEnabled(enabled);
                    nameField.setEnabled(enabled);
                    fileNameField.setEnabled(enabled);

                    if (!enabled) {
                        contentTypeComboBox.setSelectedItem(null);
                        nameField.setText(null);
                        fileNameField.setText(null);
                    } else {
                        // Selecting a column overwrites any typed name with the column name;
                        // choosing column "image" sets the part name to "image".
                        nameField.setText(entityPanel.getSelectedColumn());
                    }

                }
            });
        }

        c.gridx = 0;
        c.gridy++;
        // A blank label serves as a spacer row between the part grid and the output name panel.
        panel.add(new JLabel(" "), c);
        c.gridy++;
        c.weightx = 1;
        // The output name panel spans every remaining column of the grid.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;

        panel.add(createEntityOutColumnNamePanel(), c);

        return panel;
    }

    private JPanel createEntityOutColumnNamePanel() {
        JPanel columnNamePanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        // weightx 0 keeps the label at its natural width while the text field takes the extra
        // space.
        columnNamePanel.add(new JLabel("Name of appended entity column:   "), c);

        c.gridx++;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        entityOutColumnName = new JTextField();
        columnNamePanel.add(entityOutColumnName, c);
        return columnNamePanel;
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) throws InvalidSettingsException {
        List<SettingsEntry> entries = new ArrayList<>();
        // Rows without a selected column are skipped, so entries are packed in row order with the
        // gaps removed. For example, columns chosen in rows 1 and 3 become entries 0 and 1.
        for (int i = 0; i < entityComboBoxes.size(); i++) {
            String entityInputColumn = entityComboBoxes.get(i).getSelectedColumn();
            if (entityInputColumn != null) {
                String entityContentType = (String)contentTypeComboBoxes.get(i).getSelectedItem();
                String name = nameFields.get(i).getText();
                String fileName = fileNameFields.get(i).getText();
                entries.add(new SettingsEntry(entityInputColumn, entityContentType, name, fileName));
            }
        }

        // just to save settings
        new MultipartEncodedHttpEntityCreateNodeSettings(entries, entityOutColumnName.getText()).saveSettingsTo(settings);
    }

    @Override
    protected void loadSettingsFrom(NodeSettingsRO settings, DataTableSpec[] specs) throws NotConfigurableException {
        MultipartEncodedHttpEntityCreateNodeSettings nodeSettings = new MultipartEncodedHttpEntityCreateNodeSettings();
        try {
            nodeSettings.loadValidatedSettingsFrom(settings);
        } catch (InvalidSettingsException e) {
            // Settings that cannot be read stop the dialog from opening rather than letting it
            // show partial values.
            throw new NotConfigurableException("Failed to load the settings", e);
        }

        Iterator<SettingsEntry> settingsIterator = nodeSettings.iterator();
        for (int i = 0; i < entityComboBoxes.size(); i++) {
            if (settingsIterator.hasNext()) {
                SettingsEntry settingsEntry = settingsIterator.next();
                // update entity column
                entityComboBoxes.get(i).update(specs[0], settingsEntry.entityInputColumn);
                // These fields are set after the selector update, so the saved content type, name
                // and file name replace anything the row's listener wrote when the selection
                // changed.
                contentTypeComboBoxes.get(i).setSelectedItem(settingsEntry.entityContentType);
                nameFields.get(i).setText(settingsEntry.name);
                fileNameFields.get(i).setText(settingsEntry.fileName);
            } else {
                // Rows beyond the saved entries get the current input spec with no column
                // selected.
                entityComboBoxes.get(i).update(specs[0], null); // no settings entry
            }
        }

        // entity column name
        entityOutColumnName.setText(nodeSettings.getEntityOutColName());
    }
}
