package ws.alnodex.extraction.location;

import java.util.List;

/**
 * Finds the locations a text names.
 */
public interface LocationExtractor {

    /**
     * @param text The text.
     * @return The locations found, in text order.
     */
    List<LocationAnnotation> getAnnotations(String text);

}
