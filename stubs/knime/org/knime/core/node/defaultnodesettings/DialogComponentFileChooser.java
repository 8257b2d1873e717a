/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.DialogComponentFileChooser): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.JTextComponent;

import org.knime.core.node.InvalidSettingsException;

/**
 * A titled, editable path box with a "Browse..." button bound to a string setting. The box offers
 * the paths saved before under the same history ID (kept for the running program).
 */
public class DialogComponentFileChooser extends DialogComponent {

    private static final Map<String, List<String>> HISTORY = new HashMap<>();

    private final SettingsModelString model;

    private final String historyID;

    private final boolean directoryOnly;

    private final String[] validExtensions;

    private final JComboBox<String> pathBox = new JComboBox<>();

    private final JTextComponent pathEditor;

    private final TitledBorder border;

    private int dialogType;

    private String forcedExtension;

    /**
     * An open dialog for files.
     *
     * @param model the setting holding the path
     * @param historyID identifies the history of chosen paths
     * @param validExtensions the offered file name endings (e.g. ".csv"), none for all files
     */
    public DialogComponentFileChooser(final SettingsModelString model, final String historyID,
        final String... validExtensions) {
        this(model, historyID, JFileChooser.OPEN_DIALOG, false, validExtensions);
    }

    /**
     * @param model the setting holding the path
     * @param historyID identifies the history of chosen paths
     * @param dialogType {@link JFileChooser#OPEN_DIALOG} or {@link JFileChooser#SAVE_DIALOG}
     * @param directoryOnly whether directories are chosen instead of files
     * @param validExtensions the offered file name endings (e.g. ".csv"), none for all files
     */
    public DialogComponentFileChooser(final SettingsModelString model, final String historyID, final int dialogType,
        final boolean directoryOnly, final String... validExtensions) {
        super(model);
        this.model = model;
        this.historyID = historyID;
        this.dialogType = dialogType;
        this.directoryOnly = directoryOnly;
        this.validExtensions = validExtensions.clone();
        pathBox.setEditable(true);
        pathBox.setPrototypeDisplayValue("x".repeat(40));
        HISTORY.getOrDefault(historyID, List.of()).forEach(pathBox::addItem);
        pathEditor = (JTextComponent)pathBox.getEditor().getEditorComponent();
        pathEditor.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                updateModel(() -> model.setStringValue(pathEditor.getText()));
            }

            @Override
            public void removeUpdate(final DocumentEvent e) {
                updateModel(() -> model.setStringValue(pathEditor.getText()));
            }

            @Override
            public void changedUpdate(final DocumentEvent e) {
                // attribute changes only
            }
        });
        JButton browse = new JButton("Browse...");
        browse.addActionListener(e -> browse());
        border = BorderFactory.createTitledBorder(directoryOnly ? "Selected Directory:" : "Selected File:");
        getComponentPanel().setBorder(border);
        getComponentPanel().add(pathBox);
        getComponentPanel().add(browse);
        updateComponentFromModel();
    }

    private void browse() {
        String current = model.getStringValue();
        JFileChooser chooser = new JFileChooser(current == null || current.isEmpty() ? null : new File(current));
        chooser.setDialogType(dialogType);
        chooser.setFileSelectionMode(directoryOnly ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
        if (!directoryOnly && validExtensions.length > 0) {
            chooser.setFileFilter(new FileFilter() {
                @Override
                public boolean accept(final File f) {
                    return f.isDirectory() || Arrays.stream(validExtensions).anyMatch(x -> f.getName().endsWith(x));
                }

                @Override
                public String getDescription() {
                    return String.join(", ", validExtensions);
                }
            });
        }
        int result = dialogType == JFileChooser.SAVE_DIALOG ? chooser.showSaveDialog(getComponentPanel())
            : chooser.showOpenDialog(getComponentPanel());
        if (result == JFileChooser.APPROVE_OPTION) {
            String path = chooser.getSelectedFile().getAbsolutePath();
            if (forcedExtension != null && !path.endsWith(forcedExtension)) {
                path += forcedExtension;
            }
            model.setStringValue(path);
        }
    }

    /** @param title the title of the border around the component */
    public void setBorderTitle(final String title) {
        border.setTitle(title);
        getComponentPanel().repaint();
    }

    /**
     * Makes the chooser a save dialog that appends the extension to chosen names lacking it.
     *
     * @param forcedExt the extension, e.g. ".csv"; null to append nothing
     */
    public void setDialogTypeSaveWithExtension(final String forcedExt) {
        dialogType = JFileChooser.SAVE_DIALOG;
        forcedExtension = forcedExt;
    }

    @Override
    protected void updateComponent() {
        String value = model.getStringValue() == null ? "" : model.getStringValue();
        if (!Objects.equals(pathEditor.getText(), value)) {
            pathBox.setSelectedItem(value);
        }
        pathBox.setEnabled(model.isEnabled());
    }

    @Override
    protected void validateBeforeSave() throws InvalidSettingsException {
        String value = model.getStringValue();
        if (!model.isEnabled()) {
            return;
        }
        if (value == null || value.trim().isEmpty()) {
            throw new InvalidSettingsException("Please specify a " + (directoryOnly ? "directory." : "file."));
        }
        List<String> history = HISTORY.computeIfAbsent(historyID, k -> new ArrayList<>());
        history.remove(value);
        history.add(0, value);
    }
}
