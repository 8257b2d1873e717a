package ws.alnodex.extraction.location.geocoder;

import ws.alnodex.helper.geo.GeoCoordinate;

/**
 * Converts an address (a place name, street address, ...) to a geo coordinate.
 */
public interface Geocoder {

    /**
     * @param address The address.
     * @return Its coordinate, or <code>null</code> when the address cannot be resolved.
     * @throws GeocoderException When the lookup fails (network, refused request, ...).
     */
    GeoCoordinate geoCode(String address) throws GeocoderException;

}
