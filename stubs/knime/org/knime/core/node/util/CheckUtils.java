/* Stand-in for KNIME's API (org.knime.core.node.util.CheckUtils): written from this project's callers. */
package org.knime.core.node.util;

import org.knime.core.node.InvalidSettingsException;

/** Checks of settings values. */
public final class CheckUtils {

    private CheckUtils() {
    }

    /**
     * @param predicate the condition a valid setting fulfils
     * @param message the message if it does not
     * @throws InvalidSettingsException if the predicate is false
     */
    public static void checkSetting(final boolean predicate, final String message) throws InvalidSettingsException {
        if (!predicate) {
            throw new InvalidSettingsException(message);
        }
    }
}
