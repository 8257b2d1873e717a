/*
 * Crops an image to the box around its content pixels, where a pixel counts as content unless it
 * is fully transparent or pure white. trimImage scans rows from the top, then columns from the
 * left, then rows from the bottom, then columns from the right. Each scan stops at the first
 * content pixel and records its coordinate in minRight or minBottom, which bounds how far the
 * following scans move inward. main trims a bundled PNG resource and writes the result to
 * trimmed.png.
 */
package ws.alnodex.nodes.imageprocessing.trim;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class ImageTrimmer {

    public static BufferedImage trimImage(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int left = 0;
        int top = 0;
        int right = width - 1;
        int bottom = height - 1;
        int minRight = width - 1;
        int minBottom = height - 1;

        topScan: for (; top <= bottom; top++) {
            for (int x = 0; x < width; x++) {
                if (containsPixel(image.getRGB(x, top))) {
                    minRight = x;
                    minBottom = top;
                    break topScan;
                }
            }
        }
        top = Math.min(top, bottom); // an image without content keeps its last row

        leftScan: for (; left < minRight; left++) {
            for (int y = height - 1; y > top; y--) {
                if (containsPixel(image.getRGB(left, y))) {
                    minBottom = y;
                    break leftScan;
                }
            }
        }

        bottomScan: for (; bottom > minBottom; bottom--) {
            for (int x = width - 1; x >= left; x--) {
                if (containsPixel(image.getRGB(x, bottom))) {
                    minRight = x;
                    break bottomScan;
                }
            }
        }

        rightScan: for (; right > minRight; right--) {
            for (int y = bottom; y >= top; y--) {
                if (containsPixel(image.getRGB(right, y))) {
                    break rightScan;
                }
            }
        }

        // A blank 4x3 image ends with left=3, top=2, right=3 and bottom=2, so the result is its
        // 1x1 bottom-right pixel.
        return image.getSubimage(left, top, right - left + 1, bottom - top + 1);
    }

    private static boolean containsPixel(int rgba) {
        Color color = new Color(rgba, true);
        if (color.getAlpha() == 0) {
            return false;
        }
        // Pure white with any nonzero alpha counts as background; a near-white value such as red
        // 254 counts as content.
        if (color.getRed() == 255 && color.getBlue() == 255 && color.getGreen() == 255) {
            return false;
        }
        return true;
    }

    public static void main(String[] args) throws IOException {
        BufferedImage image = ImageIO.read(ImageTrimmer.class.getResource("JPDRHLKXKNTYQF-UHFFFAOYSA-N_530572.png"));
        BufferedImage trimmedImage = trimImage(image);
        ImageIO.write(trimmedImage, "png", new File("trimmed.png"));
    }

}
