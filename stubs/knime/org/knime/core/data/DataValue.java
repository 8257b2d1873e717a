/* Stand-in for KNIME's API (org.knime.core.data.DataValue): written from this project's callers. */
package org.knime.core.data;

/** Marker for the kinds of values a cell offers; a column type is compatible with the value interfaces its cells implement. */
public interface DataValue {
    /** Gives a value kind's icon; a value interface holds one as its <code>UTILITY</code> field. */
    class UtilityFactory {

        /** @return the icon of the value kind, or null */
        public javax.swing.Icon getIcon() {
            return null;
        }

        /**
         * @param loader a class whose resources hold the icon
         * @param path the icon's resource path
         * @return the icon, or null when there is no such resource
         */
        protected static javax.swing.Icon loadIcon(final Class<?> loader, final String path) {
            java.net.URL url = loader.getResource(path);
            return url != null ? new javax.swing.ImageIcon(url) : null;
        }
    }
}
