/*
 * Drives the Swing regex panel RegExTractorUI through two tests. The first sets a text, a pattern
 * and flags, waits for the result pane to list the matches, then counts the highlights in the text
 * area. The second loads two templates, picks one in the combo box and deletes it with the button.
 * Every component is built and read on the event dispatch thread through invokeAndWait, and find
 * walks the component tree to reach widgets the panel has no accessors for.
 */
package de.lanvitro.regextractor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class RegExTractorUITest {

    /**
     * Pre-order walk: a child is added before anything nested inside it, so the get(0) calls below
     * take the first component of that type in tree order.
     */
    private static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container inner) {
                found.addAll(find(inner, type));
            }
        }
        return found;
    }

    /**
     * Blocks until the supplier has run on the event dispatch thread, so Swing state is read on
     * the thread that owns it; the AtomicReference carries the value back to the test thread.
     */
    private static String onEdt(java.util.function.Supplier<String> supplier) throws Exception {
        AtomicReference<String> value = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> value.set(supplier.get()));
        return value.get();
    }

    @Test
    void showsTheMatchesOfThePatternInTheText() throws Exception {
        AtomicReference<RegExTractorUI> ui = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            ui.set(new RegExTractorUI());
            ui.get().setText("Order A-17 and a-205");
            ui.get().setRegex("a-(?<number>\\d+)");
            ui.get().setFlags(Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
        });
        assertEquals(Pattern.CASE_INSENSITIVE | Pattern.MULTILINE, ui.get().getFlags());
        JEditorPane result = find(ui.get(), JEditorPane.class).get(0);
        JTextArea text = find(ui.get(), JTextArea.class).get(0);
        String shown = "";
        // Polls up to 100 times, 50 ms apart (about 5 s), until the number 205 of the second match
        // appears; if it never does, the assertion below fails and shows the pane's text.
        for (int i = 0; i < 100 && !shown.contains("205"); i++) {
            Thread.sleep(50);
            shown = onEdt(() -> result.getText());
        }
        // CASE_INSENSITIVE lets "a-" match "A-17" as well, so Match 1 is A-17 with group number =
        // 17; the highlight count of 4 below is two matches times two groups (the whole match and
        // number).
        assertTrue(shown.contains("Match 1") && shown.contains("number") && shown.contains("17"), shown);
        // each group of each match is highlighted in the text
        assertEquals("4", onEdt(() -> "" + text.getHighlighter().getHighlights().length));
    }

    @Test
    void templatesArePickedAndDeleted() throws Exception {
        AtomicReference<RegExTractorUI> ui = new AtomicReference<>();
        AtomicInteger changes = new AtomicInteger();
        SwingUtilities.invokeAndWait(() -> {
            ui.set(new RegExTractorUI());
            ui.get().addTemplateListener(changes::incrementAndGet);
            // The second template carries flags 2, the value of Pattern.CASE_INSENSITIVE; it sits
            // at index 1 of the box.
            ui.get().setTemplates(List.of(new RegexTemplate("Preset", "p", 0, true), new RegexTemplate("Mine", "m+", 2)));
            @SuppressWarnings("unchecked")
            JComboBox<RegexTemplate> box = find(ui.get(), JComboBox.class).get(0);
            // Choosing "Mine" loads its pattern and flags into the editor, which is checked next
            // as "m+ 2".
            box.setSelectedIndex(1);
        });
        assertEquals("m+ 2", ui.get().getRegex() + " " + ui.get().getFlags());
        // Clicks the first button whose label starts with "Delete", which removes the selected
        // template "Mine".
        SwingUtilities.invokeAndWait(() -> find(ui.get(), JButton.class).stream()
                .filter(b -> b.getText().startsWith("Delete")).findFirst().get().doClick());
        // Neither setTemplates nor the selection counted as a change; only the deletion did.
        assertEquals(1, changes.get());
        assertEquals(List.of("Preset"), ui.get().getTemplates().stream().map(RegexTemplate::getName).collect(Collectors.toList()));
    }
}
