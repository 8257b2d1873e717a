/* Stand-in for KNIME's API (org.knime.core.data.filestore.FileStorePortObject): written from this project's callers. */
package org.knime.core.data.filestore;

import java.util.ArrayList;
import java.util.List;

import org.knime.core.node.port.PortObject;

/** A port object whose content lies in file stores. */
public abstract class FileStorePortObject implements PortObject {

    private final List<FileStore> fileStores;

    /** @param fileStores the file stores holding the content */
    protected FileStorePortObject(final List<FileStore> fileStores) {
        this.fileStores = new ArrayList<>(fileStores);
    }

    /** For loading: the file stores are handed over later. */
    protected FileStorePortObject() {
        this.fileStores = new ArrayList<>();
    }

    /** @param index the index @return the file store */
    protected final FileStore getFileStore(final int index) {
        return fileStores.get(index);
    }
}
