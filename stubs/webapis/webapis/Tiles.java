/* Part of the web API stand-in: a map tile server with blank tiles. */
package webapis;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Serves <code>/tiles/{zoom}/{x}/{y}.png</code> as a blank 256-pixel PNG tile for every tile that
 * exists at that zoom (0 to 25; x and y below 2^zoom), and 404 for others.
 */
final class Tiles implements HttpHandler {

    private static final Pattern PATH = Pattern.compile("/tiles/(\\d{1,2})/(\\d{1,9})/(\\d{1,9})\\.png");

    private static final byte[] BLANK = blankTile();

    private static byte[] blankTile() {
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xF2EFE9));
        g.fillRect(0, 0, 256, 256);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
        if (m.matches()) {
            int zoom = Integer.parseInt(m.group(1));
            long size = 1L << Math.min(zoom, 62);
            long x = Long.parseLong(m.group(2));
            long y = Long.parseLong(m.group(3));
            if (zoom <= 25 && x < size && y < size) {
                WebApis.send(exchange, 200, "image/png", BLANK);
                return;
            }
        }
        WebApis.send(exchange, 404, "text/plain", "No such tile".getBytes(StandardCharsets.UTF_8));
    }

}
