/*
 * A button that opens a popup of check-box items, one per value, so the user can pick several
 * values at once. Each toggle and each setSelectedValues call notifies the registered
 * ChangeListeners. Items are linked back to values only by comparing value.toString() with the
 * item text, so values should have distinct texts.
 */
package de.lanvitro.regextractor;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class MultiSelectBox<V> extends JButton {
    private final List<ChangeListener> selectionChangeListeners = new ArrayList<>();
    private final List<JCheckBoxMenuItem> menuItems = new ArrayList<>();
    private final JPopupMenu menu;

    private final List<V> values;

    public MultiSelectBox(String text, Icon icon, List<V> values) {
        super(Objects.requireNonNull(text, "text was null"), icon);
        this.values = Objects.requireNonNull(values, "values was null");

        menu = new JPopupMenu();

        for (V value : values) {
            JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(value.toString());
            // Runs after the item has toggled its own state. The popup is shown again below the
            // button because Swing closes it on item click, which lets the user keep choosing.
            menuItem.addActionListener(e -> {
                fireSelectionChangeListeners();
                menu.show(this, 0, getHeight());
            });
            menu.add(menuItem);
            menuItems.add(menuItem);
        }

        // Clicking the button toggles the popup. When hidden, it is placed at the button's screen
        // position shifted down by its height, so it sits just under the button.
        addActionListener(e -> {
            if (!menu.isVisible()) {
                Point p = getLocationOnScreen();
                menu.setInvoker(this);
                menu.setLocation((int) p.getX(), (int) p.getY() + getHeight());
                menu.setVisible(true);
            } else {
                menu.setVisible(false);
            }
        });
    }

    public MultiSelectBox(String text, List<V> values) {
        this(text, null, values);
    }

    /**
     * Each listener gets its own ChangeEvent whose source is this box.
     */
    private void fireSelectionChangeListeners() {
        selectionChangeListeners.forEach(l -> l.stateChanged(new ChangeEvent(this)));
    }

    public void addSelectionChangeListener(ChangeListener l) {
        Objects.requireNonNull(l,"l was null");
        selectionChangeListeners.add(l);
    }

    /**
     * Results follow menu order, which is the order of the constructor's values. A checked item
     * maps to the first value whose text equals the item text. If no value matches, an
     * IllegalStateException is thrown.
     */
    public List<V> getSelectedValues() {
        return menuItems
                .stream()
                .filter(JCheckBoxMenuItem::getState)
                .map(menuItem ->
                        values.stream()
                                .filter(v -> v.toString().equals(menuItem.getText()))
                                .findFirst()
                                .orElseThrow(IllegalStateException::new))
                .collect(Collectors.toList());
    }

    /**
     * The iterable is streamed again for every item. An item ends up checked exactly when some
     * given value has the same text; all others are cleared, and unknown values are ignored.
     * Listeners fire once at the end, even if nothing changed.
     */
    public void setSelectedValues(Iterable<V> values) {
        menuItems.forEach(menuItem -> {
            boolean enable = StreamSupport.stream(values.spliterator(), false)
                    .anyMatch(v -> v.toString().equals(menuItem.getText()));
            menuItem.setState(enable);
        });
        fireSelectionChangeListeners();
    }
}
