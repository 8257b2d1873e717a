/* Stand-in for KNIME's API (org.knime.core.data.filestore.FileStore): written from this project's callers. */
package org.knime.core.data.filestore;

import java.io.File;

/** A file that a node creates during execution and that lives as long as the object that holds it. */
public final class FileStore {

    private final File file;

    /** @param file the file (it need not exist yet) */
    public FileStore(final File file) {
        this.file = file;
    }

    /** @return the file */
    public File getFile() {
        return file;
    }

    @Override
    public String toString() {
        return file.toString();
    }
}
