/* Stand-in for KNIME's API (org.knime.core.node.port.image.ImagePortObject): written from this project's callers. */
package org.knime.core.node.port.image;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.knime.core.data.image.png.PNGImageContent;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.node.port.PortTypeRegistry;

/**
 * A port object carrying one image.
 */
public final class ImagePortObject implements PortObject {

    /** The type of image ports. */
    public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(ImagePortObject.class);

    private final PNGImageContent content;

    private final ImagePortObjectSpec spec;

    /**
     * @param content the image
     * @param spec its spec
     */
    public ImagePortObject(final PNGImageContent content, final ImagePortObjectSpec spec) {
        // This stub stores the content and spec as given, null included, unlike KNIME's
        // ImagePortObject, which throws when an argument is null.
        this.content = content;
        this.spec = spec;
    }

    /** @return the image */
    public PNGImageContent getImageContent() {
        return content;
    }

    @Override
    public PortObjectSpec getSpec() {
        return spec;
    }

    @Override
    public String getSummary() {
        try {
            BufferedImage image = content.getImage();
            return "PNG image, " + image.getWidth() + " x " + image.getHeight() + " pixels";
        } catch (IOException e) {
            return "Unreadable image: " + e.getMessage();
        }
    }

    @Override
    public JComponent[] getViews() {
        try {
            return new JComponent[] {new JLabel(new ImageIcon(content.getImage()))};
        } catch (IOException e) {
            return new JComponent[] {new JLabel(getSummary())};
        }
    }

    @Override
    public String toString() {
        return getSummary();
    }
}
