/* Stand-in for KNIME's API (org.knime.core.node.property.hilite.HiLiteHandler): written from this project's callers. */
package org.knime.core.node.property.hilite;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.knime.core.data.RowKey;

/**
 * Holds the hilited row keys of one port and tells its listeners of each change.
 */
public class HiLiteHandler {

    private final Set<RowKey> hiLitKeys = Collections.synchronizedSet(new LinkedHashSet<>());

    private final CopyOnWriteArrayList<HiLiteListener> listeners = new CopyOnWriteArrayList<>();

    /** @param listener told of later changes */
    public void addHiLiteListener(final HiLiteListener listener) {
        listeners.addIfAbsent(listener);
    }

    /** @param listener no longer told */
    public void removeHiLiteListener(final HiLiteListener listener) {
        listeners.remove(listener);
    }

    /** @return a copy of the hilited keys */
    public Set<RowKey> getHiLitKeys() {
        synchronized (hiLitKeys) {
            return new LinkedHashSet<>(hiLitKeys);
        }
    }

    /** @param keys keys to hilite; listeners hear of those not hilited before, if any */
    public void fireHiLiteEvent(final Set<RowKey> keys) {
        Set<RowKey> changed = new LinkedHashSet<>();
        for (RowKey key : keys) {
            if (hiLitKeys.add(key)) {
                changed.add(key);
            }
        }
        if (!changed.isEmpty()) {
            KeyEvent event = new KeyEvent(this, changed);
            listeners.forEach(l -> l.hiLite(event));
        }
    }

    /** @param keys keys to unhilite; listeners hear of those hilited before, if any */
    public void fireUnHiLiteEvent(final Set<RowKey> keys) {
        Set<RowKey> changed = new LinkedHashSet<>();
        for (RowKey key : keys) {
            if (hiLitKeys.remove(key)) {
                changed.add(key);
            }
        }
        if (!changed.isEmpty()) {
            KeyEvent event = new KeyEvent(this, changed);
            listeners.forEach(l -> l.unHiLite(event));
        }
    }

    /** Unhilites all keys; listeners hear of it when any key was hilited. */
    public void fireClearHiLiteEvent() {
        Set<RowKey> cleared = getHiLitKeys();
        hiLitKeys.removeAll(cleared);
        if (!cleared.isEmpty()) {
            KeyEvent event = new KeyEvent(this, cleared);
            listeners.forEach(l -> l.unHiLiteAll(event));
        }
    }
}
