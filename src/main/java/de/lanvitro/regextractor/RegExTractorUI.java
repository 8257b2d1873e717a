package de.lanvitro.regextractor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter.DefaultHighlightPainter;
import javax.swing.text.html.HTMLEditorKit;

/**
 * An editor for a regular expression and its flags that shows, as the user types, the matches in
 * a text: each group highlighted in the text in its color (see {@link Colors}), and all matches
 * with their groups in a table beside it. The pattern is evaluated by {@link RegExTractor} in the
 * background and given up after a timeout. Templates (named patterns with flags) can be picked,
 * added and deleted; listeners hear of each change to them. An overlay can hide the text, e.g.
 * when no text is available.
 */
public class RegExTractorUI extends JPanel {

    private static final long serialVersionUID = 1L;

    private static final long DEFAULT_TIMEOUT_MS = 5_000L;

    /** The delay after the last change before the pattern is evaluated. */
    private static final int EVALUATION_DELAY_MS = 250;

    private static final String TEXT_CARD = "text";

    private static final String OVERLAY_CARD = "overlay";

    private final JTextField regexField = new JTextField();

    private final MultiSelectBox<PatternFlag> flagsBox = new MultiSelectBox<>("Flags", Arrays.asList(PatternFlag.values()));

    private final JComboBox<RegexTemplate> templatesBox = new JComboBox<>(new DefaultComboBoxModel<>());

    private final JButton addTemplateButton = new JButton("Save as template\u2026");

    private final JButton deleteTemplateButton = new JButton("Delete template");

    private final JTextArea textArea = new JTextArea();

    private final JEditorPane resultPane = new JEditorPane();

    private final JLabel statusLabel = new JLabel(" ");

    private final CardLayout textCards = new CardLayout();

    private final JPanel textPanel = new JPanel(textCards);

    private final JLabel overlayLabel = new JLabel("", SwingConstants.CENTER);

    private final List<Runnable> templateListeners = new ArrayList<>();

    private final Timer evaluationTimer = new Timer(EVALUATION_DELAY_MS, e -> evaluate());

    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "RegExTractorUI evaluation");
        thread.setDaemon(true);
        return thread;
    });

    private Future<?> running;

    /** Counts evaluations, so that the result of an outdated one is dropped. */
    private long generation;

    private long timeoutMs = DEFAULT_TIMEOUT_MS;

    /** True while the templates box is changed by the program, not the user. */
    private boolean updatingTemplates;

    /**
     * Creates the editor with an empty pattern, text and templates list.
     */
    public RegExTractorUI() {
        super(new BorderLayout(0, 5));
        Font monospaced = new Font(Font.MONOSPACED, Font.PLAIN, 13);

        JPanel patternPanel = new JPanel(new BorderLayout(5, 0));
        patternPanel.add(new JLabel("Regex:"), BorderLayout.WEST);
        regexField.setFont(monospaced);
        patternPanel.add(regexField, BorderLayout.CENTER);
        patternPanel.add(flagsBox, BorderLayout.EAST);

        JPanel templatesPanel = new JPanel();
        templatesPanel.setLayout(new BoxLayout(templatesPanel, BoxLayout.X_AXIS));
        templatesPanel.add(new JLabel("Templates: "));
        templatesPanel.add(templatesBox);
        templatesPanel.add(Box.createHorizontalStrut(5));
        templatesPanel.add(addTemplateButton);
        templatesPanel.add(deleteTemplateButton);

        JPanel north = new JPanel(new BorderLayout(0, 5));
        north.add(patternPanel, BorderLayout.NORTH);
        north.add(templatesPanel, BorderLayout.SOUTH);
        add(north, BorderLayout.NORTH);

        textArea.setFont(monospaced);
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textPanel.add(new JScrollPane(textArea), TEXT_CARD);
        overlayLabel.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
        textPanel.add(overlayLabel, OVERLAY_CARD);

        resultPane.setEditable(false);
        HTMLEditorKit kit = new HTMLEditorKit();
        resultPane.setEditorKit(kit);
        kit.getStyleSheet().addRule("body { font-family: sans-serif; font-size: 11pt; }");
        kit.getStyleSheet().addRule("th { text-align: left; background-color: #e0e0e0; }");
        kit.getStyleSheet().addRule("td.value { font-family: monospace; }");

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, textPanel, new JScrollPane(resultPane));
        split.setResizeWeight(0.5);
        add(split, BorderLayout.CENTER);
        add(statusLabel, BorderLayout.SOUTH);

        evaluationTimer.setRepeats(false);
        DocumentListener changes = new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                evaluationTimer.restart();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                evaluationTimer.restart();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                evaluationTimer.restart();
            }
        };
        regexField.getDocument().addDocumentListener(changes);
        textArea.getDocument().addDocumentListener(changes);
        flagsBox.addSelectionChangeListener(e -> evaluationTimer.restart());

        templatesBox.addActionListener(e -> {
            RegexTemplate template = (RegexTemplate)templatesBox.getSelectedItem();
            deleteTemplateButton.setEnabled(template != null && !template.isReadonly());
            if (!updatingTemplates && template != null) {
                setRegex(template.getRegex());
                setFlags(template.getFlags());
            }
        });
        addTemplateButton.addActionListener(e -> addTemplate());
        deleteTemplateButton.addActionListener(e -> deleteTemplate());
        deleteTemplateButton.setEnabled(false);
    }

    /**
     * @return The text the pattern is applied to.
     */
    public String getText() {
        return textArea.getText();
    }

    /**
     * @param text The text the pattern is applied to; null is the empty text.
     */
    public void setText(String text) {
        textArea.setText(text);
        textArea.setCaretPosition(0);
    }

    /**
     * @param editable Whether the user can edit the text.
     */
    public void setTextEditable(boolean editable) {
        textArea.setEditable(editable);
    }

    /**
     * @return The regular expression.
     */
    public String getRegex() {
        return regexField.getText();
    }

    /**
     * @param regex The regular expression.
     */
    public void setRegex(String regex) {
        regexField.setText(regex);
    }

    /**
     * @return The combined flags (of {@link java.util.regex.Pattern}) the user selected.
     */
    public int getFlags() {
        return PatternFlag.getCombinedFlag(flagsBox.getSelectedValues());
    }

    /**
     * @param flags The combined flags (of {@link java.util.regex.Pattern}) to select.
     */
    public void setFlags(int flags) {
        flagsBox.setSelectedValues(PatternFlag.parseCombinedFlag(flags));
    }

    /**
     * @param timeoutMs How long an evaluation may take before it is given up, in milliseconds.
     */
    public void setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * @return The templates in the list, in order.
     */
    public List<RegexTemplate> getTemplates() {
        List<RegexTemplate> templates = new ArrayList<>();
        for (int i = 0; i < templatesBox.getItemCount(); i++) {
            templates.add(templatesBox.getItemAt(i));
        }
        return templates;
    }

    /**
     * Shows the templates, none selected; the listeners are not told.
     *
     * @param templates The templates.
     */
    public void setTemplates(List<? extends RegexTemplate> templates) {
        updatingTemplates = true;
        try {
            templatesBox.setModel(new DefaultComboBoxModel<>(templates.toArray(new RegexTemplate[0])));
            templatesBox.setSelectedIndex(-1);
        } finally {
            updatingTemplates = false;
        }
    }

    /**
     * @param listener Called after the user added or deleted a template.
     */
    public void addTemplateListener(Runnable listener) {
        templateListeners.add(Objects.requireNonNull(listener, "listener was null"));
    }

    /**
     * Hides the text behind a message.
     *
     * @param html The message (HTML, starting with &lt;html&gt;, or plain text).
     */
    public void showTextOverlay(String html) {
        overlayLabel.setText(html);
        textCards.show(textPanel, OVERLAY_CARD);
    }

    /**
     * Shows the text again.
     */
    public void hideTextOverlay() {
        textCards.show(textPanel, TEXT_CARD);
    }

    private void addTemplate() {
        String name = JOptionPane.showInputDialog(this, "Name of the template:", "Save as template",
                JOptionPane.PLAIN_MESSAGE);
        if (name == null || name.isBlank()) {
            return;
        }
        List<RegexTemplate> templates = getTemplates();
        if (templates.stream().anyMatch(t -> t.getName().equals(name.strip()) && t.isReadonly())) {
            JOptionPane.showMessageDialog(this, "A preset template has this name.", "Save as template",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        templates.removeIf(t -> t.getName().equals(name.strip()));
        RegexTemplate added = new RegexTemplate(name.strip(), getRegex(), getFlags());
        templates.add(added);
        templates.sort(Comparator.comparing(RegexTemplate::getName));
        setTemplates(templates);
        updatingTemplates = true;
        templatesBox.setSelectedItem(added);
        updatingTemplates = false;
        templateListeners.forEach(Runnable::run);
    }

    private void deleteTemplate() {
        RegexTemplate selected = (RegexTemplate)templatesBox.getSelectedItem();
        if (selected == null || selected.isReadonly()) {
            return;
        }
        List<RegexTemplate> templates = getTemplates();
        templates.remove(selected);
        setTemplates(templates);
        templateListeners.forEach(Runnable::run);
    }

    /** Starts evaluating the pattern on the text in the background; the last evaluation wins. */
    private void evaluate() {
        if (running != null) {
            running.cancel(true);
        }
        long current = ++generation;
        String regex = getRegex();
        int flags = getFlags();
        String text = getText();
        long deadline = System.nanoTime() + timeoutMs * 1_000_000L;
        running = executor.submit(() -> {
            RegExTractor.Result result = null;
            String error = null;
            try {
                result = new RegExTractor(regex, flags).extract(new DeadlineCharSequence(text, deadline));
            } catch (DeadlineCharSequence.TimeoutException e) {
                error = Thread.currentThread().isInterrupted() ? null : "Timed out after " + timeoutMs + " ms";
            } catch (RuntimeException e) {
                error = e.getMessage();
            }
            RegExTractor.Result shown = result;
            String shownError = error;
            SwingUtilities.invokeLater(() -> {
                if (current == generation) {
                    show(shown, shownError);
                }
            });
        });
    }

    /** Shows a result (its groups highlighted in the text) or an error. */
    private void show(RegExTractor.Result result, String error) {
        textArea.getHighlighter().removeAllHighlights();
        if (result == null) {
            resultPane.setText("");
            statusLabel.setForeground(Color.RED.darker());
            statusLabel.setText(error != null ? error.replace("\n", " ") : " ");
            return;
        }
        // Later highlights are painted below earlier ones, so groups come before the full match.
        for (RegExTractor.Match match : result) {
            for (int groupIdx = match.groupCount() - 1; groupIdx >= 0; groupIdx--) {
                RegExTractor.Group group = match.group(groupIdx);
                if (group.getValue() != null && group.getEnd() > group.getStart()) {
                    try {
                        textArea.getHighlighter().addHighlight(group.getStart(), group.getEnd(),
                                new DefaultHighlightPainter(Colors.getColorForIndex(groupIdx)));
                    } catch (BadLocationException e) {
                        // the text changed since; the next evaluation highlights it
                    }
                }
            }
        }
        resultPane.setText(result.toHtml());
        resultPane.setCaretPosition(0);
        statusLabel.setForeground(Color.DARK_GRAY);
        statusLabel.setText(result.matchCount() == 1 ? "1 match" : result.matchCount() + " matches");
    }

    /** A text that stops the regex engine when the deadline has passed or the thread is interrupted. */
    private static final class DeadlineCharSequence implements CharSequence {

        /** Thrown from {@link #charAt(int)} to stop an evaluation. */
        private static final class TimeoutException extends RuntimeException {
            private static final long serialVersionUID = 1L;
        }

        private final String text;

        private final int offset;

        private final int length;

        private final long deadline;

        private int calls;

        DeadlineCharSequence(String text, long deadline) {
            this(text, 0, text.length(), deadline);
        }

        private DeadlineCharSequence(String text, int offset, int length, long deadline) {
            this.text = text;
            this.offset = offset;
            this.length = length;
            this.deadline = deadline;
        }

        @Override
        public char charAt(int index) {
            if (++calls % 1000 == 0 && (System.nanoTime() > deadline || Thread.currentThread().isInterrupted())) {
                throw new TimeoutException();
            }
            return text.charAt(offset + index);
        }

        @Override
        public int length() {
            return length;
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return new DeadlineCharSequence(text, offset + start, end - start, deadline);
        }

        @Override
        public String toString() {
            return text.substring(offset, offset + length);
        }
    }
}
