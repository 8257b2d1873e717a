package ws.alnodex.extraction.location;

/**
 * The kind of a {@link Location}.
 */
public enum LocationType {
    CONTINENT, COUNTRY, UNIT, CITY, REGION, LANDMARK, POI, STREET, UNDETERMINED
}
