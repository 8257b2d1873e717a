package ws.alnodex.extraction.location.scope;

import ws.alnodex.helper.geo.GeoCoordinate;

/**
 * Gives the geographic scope of a text: the place the text is mainly about.
 */
public interface ScopeDetector {

    /**
     * @param text The text.
     * @return The coordinate of the scope, or <code>null</code> when the text names no place.
     */
    GeoCoordinate getScope(String text);

}
