/* Stand-in for KNIME's API (org.knime.core.node.KNIMEConstants): written from this project's callers. */
package org.knime.core.node;

import java.io.File;

/** Constants of the running KNIME instance. */
public final class KNIMEConstants {

    private KNIMEConstants() {
    }

    /**
     * @return the directory for temporary files: <code>knime_temp</code> under the system property
     *         <code>java.io.tmpdir</code>, created when missing
     */
    public static String getKNIMETempDir() {
        File dir = new File(System.getProperty("java.io.tmpdir"), "knime_temp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
