/* Stand-in for KNIME's API (org.knime.core.data.image.png.PNGImageCell): written from this project's callers. */
package org.knime.core.data.image.png;

import java.util.Arrays;

import org.knime.core.data.DataCell;

/**
 * A cell holding a PNG image; its type is {@link PNGImageContent#TYPE}.
 */
public final class PNGImageCell extends DataCell {

    private static final long serialVersionUID = 1L;

    private final byte[] bytes;

    /** @param content the image */
    public PNGImageCell(final PNGImageContent content) {
        this.bytes = content.getByteArray();
    }

    @Override
    protected boolean equalsDataCell(final DataCell dc) {
        return Arrays.equals(bytes, ((PNGImageCell) dc).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return "PNG image (" + bytes.length + " bytes)";
    }
}
