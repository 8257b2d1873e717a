/*
 * Tests cropping an image to its non-white content, both through the node and through ImageTrimmer
 * directly. Images are drawn as white with an optional black rectangle. The crop is read from the
 * sub-image's raster offset and size, shown as "x,y wxh".
 */
package ws.alnodex.nodes.imageprocessing.trim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.model;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.knime.core.node.BufferedDataTable;

class TrimImageNodeTest {

    /** A white image with black pixels in the given rectangle (x, y, width, height), or none. */
    private static BufferedImage image(int width, int height, int... content) {
        // ARGB with every pixel set below, so no pixel is left transparent.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // The rectangle is used only when exactly four numbers are given. Otherwise the
                // image stays all white.
                boolean inside = content.length == 4 && x >= content[0] && y >= content[1]
                        && x < content[0] + content[2] && y < content[1] + content[3];
                image.setRGB(x, y, inside ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
            }
        }
        return image;
    }

    private static String trimmed(BufferedImage image) {
        BufferedImage trimmed = ImageTrimmer.trimImage(image);
        // a sub-image of the original: its raster is shifted by the crop origin
        return -trimmed.getRaster().getSampleModelTranslateX() + "," + -trimmed.getRaster().getSampleModelTranslateY() + " "
                + trimmed.getWidth() + "x" + trimmed.getHeight();
    }

    @Test
    void appendsTheTrimmedImage(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("in.png");
        // A 20×10 PNG with a 5×4 black block at 3,2, written to disk so the node can read it by
        // path.
        ImageIO.write(image(20, 10, 3, 2, 5, 4), "png", file.toFile());
        BufferedDataTable in = table("image:PNG", file.toString());
        // With removeInputColumn set, the output keeps only the trimmed image column.
        TrimImageNodeModel model = model("TrimImage", Map.of("inputColumn", "image", "removeInputColumn", "true"));
        BufferedDataTable out = rearrange(in, model.createColumnRearranger(in.getDataTableSpec()));
        assertEquals(List.of("image trimmed"), List.of(out.getDataTableSpec().getColumnNames()));
        // The trimmed image is 5×4, the size of the black block.
        assertEquals("PNG image 5x4", column(out, "image trimmed").get(0).toString());
    }

    @Test
    void cropsToTheContentIncludingTheLastRow() {
        // The crop starts at the block's corner, 3,2, and is exactly the block's size.
        assertEquals("3,2 5x4", trimmed(image(20, 10, 3, 2, 5, 4)));
        // content only in the last row, and an image one pixel high
        assertEquals("5,9 4x1", trimmed(image(20, 10, 5, 9, 4, 1)));
        assertEquals("2,0 3x1", trimmed(image(8, 1, 2, 0, 3, 1)));
        // no content: the bottom-right pixel
        assertEquals("19,9 1x1", trimmed(image(20, 10)));
    }
}
