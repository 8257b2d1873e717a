/* Stand-in for KNIME's API (org.knime.core.data.image.png.PNGImageContent): written from this project's callers. */
package org.knime.core.data.image.png;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.knime.core.data.DataType;

/**
 * The bytes of a PNG image.
 */
public final class PNGImageContent {

    /** The type of the cells holding PNG images. */
    public static final DataType TYPE = DataType.getType(PNGImageCell.class);

    private final byte[] bytes;

    /** @param bytes the PNG file's bytes */
    public PNGImageContent(final byte[] bytes) {
        this.bytes = bytes.clone();
    }

    /** @return a copy of the PNG file's bytes */
    public byte[] getByteArray() {
        return bytes.clone();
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
