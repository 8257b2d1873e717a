/* Stand-in for KNIME's API (org.knime.core.node.NodeLogger): written from this project's callers. */
package org.knime.core.node;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A named logger; messages go to java.util.logging under the same name.
 */
public final class NodeLogger {

    private final Logger logger;

    private NodeLogger(String name) {
        this.logger = Logger.getLogger(name);
    }

    /**
     * @param clazz The class whose name names the logger.
     * @return The logger.
     */
    public static NodeLogger getLogger(Class<?> clazz) {
        return new NodeLogger(clazz.getName());
    }

    /**
     * @param name The logger's name.
     * @return The logger.
     */
    public static NodeLogger getLogger(String name) {
        return new NodeLogger(name);
    }

    private void log(Level level, Object message, Throwable t) {
        logger.log(level, String.valueOf(message), t);
    }

    /** @param message The message. */
    public void debug(Object message) {
        log(Level.FINE, message, null);
    }

    /** @param message The message. @param t The cause. */
    public void debug(Object message, Throwable t) {
        log(Level.FINE, message, t);
    }

    /** @param format The format. @param args Its arguments. */
    public void debugWithFormat(String format, Object... args) {
        if (logger.isLoggable(Level.FINE)) {
            log(Level.FINE, String.format(format, args), null);
        }
    }

    /** @param message The message. */
    public void info(Object message) {
        log(Level.INFO, message, null);
    }

    /** @param message The message. @param t The cause. */
    public void info(Object message, Throwable t) {
        log(Level.INFO, message, t);
    }

    /** @param message The message. */
    public void warn(Object message) {
        log(Level.WARNING, message, null);
    }

    /** @param message The message. @param t The cause. */
    public void warn(Object message, Throwable t) {
        log(Level.WARNING, message, t);
    }

    /** @param message The message. */
    public void error(Object message) {
        log(Level.SEVERE, message, null);
    }

    /** @param message The message. @param t The cause. */
    public void error(Object message, Throwable t) {
        log(Level.SEVERE, message, t);
    }

    /** @param format The format. @param args Its arguments. */
    public void errorWithFormat(String format, Object... args) {
        log(Level.SEVERE, String.format(format, args), null);
    }

    /** @param message The message, for a programming error. */
    public void coding(Object message) {
        log(Level.SEVERE, message, null);
    }

}
