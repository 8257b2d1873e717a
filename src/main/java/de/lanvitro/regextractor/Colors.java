package de.lanvitro.regextractor;

import java.awt.Color;
import java.util.Objects;

/**
 * Color factory.
 */
final class Colors {

    /**
     * Constructor.
     */
    private Colors() {
        // no instances
    }

    /**
     * All available colors.
     */
    public static final Color[] COLORS = {
        Color.decode("#278EFF"),
        Color.decode("#79FE77"),
        Color.decode("#FF9059"),
        Color.decode("#6766FF"),
        Color.decode("#43F59D"),
        Color.decode("#FFC651"),
        Color.decode("#9E46FF"),
        Color.decode("#11D595"),
        Color.decode("#FEF858"),
        Color.decode("#C437D6"),
        Color.decode("#15C2C8"),
        Color.decode("#E4FE5B"),
        Color.decode("#F143AA"),
        Color.decode("#17A8EB"),
        Color.decode("#B7FE70"),
        Color.decode("#FE5F6D")
    };

    /**
     * Return the color for the given index.
     * Repeats if index out of bounds.
     * @param index color index.
     * @return color
     */
    public static Color getColorForIndex(int index) {
        // Indexes wrap modulo the 16 colors, so index 16 reuses the first one. A negative index
        // gives a negative remainder and throws. Every call returns a brightened copy of the
        // palette entry.
        return COLORS[index % COLORS.length].brighter();
    }

    /**
     * Transform the given color into hexadecimal color value.
     * @param color color
     * @return Hexadecimal color value as string with leading '#'. Example: '#ff0000'
     */
    public static String toHex(Color color) {
        Objects.requireNonNull(color);
        // Each channel is padded to two lowercase hex digits, so (255, 0, 0) gives "#ff0000".
        // Alpha is dropped.
        return String.format(
                "#%02x%02x%02x",
                color.getRed(),
                color.getGreen(),
                color.getBlue()
        );
    }
}
