package ws.alnodex.extraction.multimedia;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.imageio.ImageIO;

import org.knime.core.node.NodeLogger;

/**
 * Loads images.
 */
public final class ImageHandler {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(ImageHandler.class);

    private ImageHandler() {
        // utility class
    }

    /**
     * @param url The image's URL (any scheme Java reads, e.g. http, https, file).
     * @return The image, or <code>null</code> when it cannot be loaded.
     */
    public static BufferedImage load(String url) {
        try {
            BufferedImage image = ImageIO.read(new URI(url).toURL());
            if (image == null) {
                LOGGER.warn("No image format could read " + url);
            }
            return image;
        } catch (IOException | URISyntaxException | IllegalArgumentException e) {
            LOGGER.warn("Could not load image from " + url + ": " + e.getMessage());
            return null;
        }
    }

}
