/* Stand-in for KNIME's API (org.knime.core.node.property.hilite.HiLiteListener): written from this project's callers. */
package org.knime.core.node.property.hilite;

/**
 * Is told when rows are hilited or unhilited through a {@link HiLiteHandler}.
 */
public interface HiLiteListener {

    /** @param event the rows now hilited */
    void hiLite(KeyEvent event);

    /** @param event the rows no longer hilited */
    void unHiLite(KeyEvent event);

    /** @param event sent when all hilites are cleared */
    void unHiLiteAll(KeyEvent event);
}
