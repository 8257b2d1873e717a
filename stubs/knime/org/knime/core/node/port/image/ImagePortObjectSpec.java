/* Stand-in for KNIME's API (org.knime.core.node.port.image.ImagePortObjectSpec): written from this project's callers. */
package org.knime.core.node.port.image;

import org.knime.core.data.DataType;
import org.knime.core.node.port.PortObjectSpec;

/**
 * Describes an image port: the type of the image it carries.
 */
public final class ImagePortObjectSpec implements PortObjectSpec {

    private final DataType dataType;

    /** @param dataType the type of the image's cell, e.g. PNG */
    public ImagePortObjectSpec(final DataType dataType) {
        this.dataType = dataType;
    }

    @Override
    public String toString() {
        return "Image (" + dataType + ")";
    }
}
