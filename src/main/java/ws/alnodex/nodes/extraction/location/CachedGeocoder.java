package ws.alnodex.nodes.extraction.location;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import ws.alnodex.extraction.location.geocoder.Geocoder;
import ws.alnodex.extraction.location.geocoder.GeocoderException;
import ws.alnodex.helper.geo.GeoCoordinate;

/**
 * A thread-safe {@link Geocoder} that remembers the wrapped geocoder's answer for each address,
 * also when no coordinate was found, and gives it for later lookups of that address. Lookups of
 * one address that run at the same time each ask the wrapped geocoder. Failed lookups are not
 * remembered.
 */
public class CachedGeocoder implements Geocoder {

    private final Geocoder geocoder;

    private final Map<String, Optional<GeoCoordinate>> cache = new ConcurrentHashMap<>();

    /** @param geocoder The geocoder asked for addresses not looked up yet. */
    public CachedGeocoder(Geocoder geocoder) {
        this.geocoder = geocoder;
    }

    @Override
    public GeoCoordinate geoCode(String address) throws GeocoderException {
        Optional<GeoCoordinate> cached = cache.get(address);
        if (cached == null) {
            cached = Optional.ofNullable(geocoder.geoCode(address));
            cache.putIfAbsent(address, cached);
        }
        return cached.orElse(null);
    }

}
