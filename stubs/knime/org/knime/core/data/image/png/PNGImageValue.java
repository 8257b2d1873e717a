/* Stand-in for KNIME's API (org.knime.core.data.image.png.PNGImageValue): written from this project's callers. */
package org.knime.core.data.image.png;

import org.knime.core.data.DataValue;

/** A cell holding a PNG image. */
public interface PNGImageValue extends DataValue {

    /** @return the image's content */
    PNGImageContent getImageContent();
}
