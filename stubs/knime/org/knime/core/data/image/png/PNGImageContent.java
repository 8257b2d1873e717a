/* Stand-in for KNIME's API (org.knime.core.data.image.png.PNGImageContent): written from this project's callers. */
package org.knime.core.data.image.png;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

/** The bytes of a PNG image. */
public final class PNGImageContent {

    /** The type of PNG image cells. */
    public static final DataType TYPE = DataType.getType(PNGImageCell.class);

    private final byte[] bytes;

    /** @param bytes the PNG file's bytes, kept (not copied) */
    public PNGImageContent(final byte[] bytes) {
        this.bytes = Objects.requireNonNull(bytes, "bytes");
    }

    /** @return the PNG bytes themselves (not a copy) */
    public byte[] getByteArrayReference() {
        return bytes;
    }

    /** @return a cell holding this image */
    public DataCell toImageCell() {
        return new PNGImageCell(this);
    }

    /**
     * @return the decoded image
     * @throws IOException when the bytes are no image
     */
    public BufferedImage getImage() throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            throw new IOException("Not a PNG image");
        }
        return image;
    }
}
