package ws.alnodex.extraction.location.disambiguation;

import java.util.List;

import ws.alnodex.extraction.location.Location;
import ws.alnodex.extraction.location.LocationAnnotation;

/**
 * Chooses, for each place name found in a text, which of the locations of that name is meant, or
 * drops the name.
 */
public interface LocationDisambiguation {

    /**
     * A name found in a text, with the locations it may name.
     *
     * @param startPosition The index of its first character in the text.
     * @param value The name as written.
     * @param candidates The locations of that name (at least one).
     */
    record Mention(int startPosition, String value, List<Location> candidates) {
    }

    /**
     * @param text The text.
     * @param mentions The names found in it, in text order.
     * @return One annotation per name kept, with the chosen location, in text order.
     */
    List<LocationAnnotation> disambiguate(String text, List<Mention> mentions);

}
