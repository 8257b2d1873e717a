/* Stand-in for KNIME's API (org.knime.core.data.image.png.PNGImageCell): written from this project's callers. */
package org.knime.core.data.image.png;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.knime.core.data.DataCell;

/** A cell holding a PNG image; created by {@link PNGImageContent#toImageCell()}. */
public final class PNGImageCell extends DataCell implements PNGImageValue {

    private static final long serialVersionUID = 1L;

    private final byte[] bytes;

    PNGImageCell(final PNGImageContent content) {
        this.bytes = content.getByteArrayReference();
    }

    @Override
    public PNGImageContent getImageContent() {
        return new PNGImageContent(bytes);
    }

    @Override
    protected boolean equalsDataCell(final DataCell dc) {
        return Arrays.equals(bytes, ((PNGImageCell)dc).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    /** @return e.g. "PNG image 20x10" */
    @Override
    public String toString() {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            return image == null ? "PNG image (unreadable)" : "PNG image " + image.getWidth() + "x" + image.getHeight();
        } catch (IOException e) {
            return "PNG image (unreadable)";
        }
    }
}
