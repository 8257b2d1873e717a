/* Stand-in for KNIME's API (org.knime.core.data.util.memory.MemoryAlertSystem): written from this project's callers. */
package org.knime.core.data.util.memory;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.management.NotificationEmitter;

/**
 * Tells its listeners when the heap's tenured pool passes 90% of its size after a collection (the
 * JVM's usage threshold notification).
 */
public final class MemoryAlertSystem {

    private static final double THRESHOLD = 0.9;

    private static final MemoryAlertSystem INSTANCE = new MemoryAlertSystem();

    private final List<MemoryAlertListener> listeners = new CopyOnWriteArrayList<>();

    private MemoryAlertSystem() {
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            if (pool.getType() == MemoryType.HEAP && pool.isUsageThresholdSupported()
                && pool.isCollectionUsageThresholdSupported()
                && pool.getUsage().getMax() > 0) {
                pool.setCollectionUsageThreshold((long)(pool.getUsage().getMax() * THRESHOLD));
            }
        }
        ((NotificationEmitter)ManagementFactory.getMemoryMXBean()).addNotificationListener((n, h) -> {
            if (MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED.equals(n.getType())) {
                Runtime runtime = Runtime.getRuntime();
                sendAlert(new MemoryAlert(runtime.totalMemory() - runtime.freeMemory(), runtime.maxMemory()));
            }
        }, null, null);
    }

    /** @return the system */
    public static MemoryAlertSystem getInstance() {
        return INSTANCE;
    }

    /** @param listener told on each alert until it asks to be removed */
    public void addListener(final MemoryAlertListener listener) {
        listeners.add(listener);
    }

    /** @param listener the listener to remove @return whether it was registered */
    public boolean removeListener(final MemoryAlertListener listener) {
        return listeners.remove(listener);
    }

    /** @param alert the heap's state, sent to every listener */
    void sendAlert(final MemoryAlert alert) {
        for (MemoryAlertListener listener : listeners) {
            if (listener.memoryAlert(alert)) {
                listeners.remove(listener);
            }
        }
    }
}
