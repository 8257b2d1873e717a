package ws.alnodex.extraction.location;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ws.alnodex.extraction.location.disambiguation.HeuristicDisambiguation;
import ws.alnodex.extraction.location.disambiguation.LocationDisambiguation;
import ws.alnodex.extraction.location.disambiguation.LocationDisambiguation.Mention;
import ws.alnodex.helper.collection.MultiMap;
import ws.alnodex.helper.constants.Language;

/**
 * Finds place names in a text by looking up its capitalized word sequences (up to
 * {@value #MAX_WORDS} words, the first and the last capitalized, e.g. "Frankfurt am Main") in a
 * {@link LocationSource}; where sequences overlap, the longest match wins. A
 * {@link LocationDisambiguation} then chooses the location of each name.
 */
public final class AlnodexLocationExtractor implements LocationExtractor {

    /** The longest word sequence looked up. */
    static final int MAX_WORDS = 4;

    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}][\\p{L}\\p{M}\\p{N}'’-]*");

    private static final Set<Language> LANGUAGES = EnumSet.of(Language.ENGLISH);

    private final LocationSource locationSource;
    private final LocationDisambiguation disambiguation;

    /**
     * Extracts with the {@link HeuristicDisambiguation}.
     *
     * @param locationSource The gazetteer.
     */
    public AlnodexLocationExtractor(LocationSource locationSource) {
        this(locationSource, new HeuristicDisambiguation());
    }

    /**
     * @param locationSource The gazetteer.
     * @param disambiguation Chooses the location of each name.
     */
    public AlnodexLocationExtractor(LocationSource locationSource, LocationDisambiguation disambiguation) {
        this.locationSource = locationSource;
        this.disambiguation = disambiguation;
    }

    @Override
    public List<LocationAnnotation> getAnnotations(String text) {
        List<int[]> words = new ArrayList<>();
        Matcher matcher = WORD.matcher(text);
        while (matcher.find()) {
            words.add(new int[] {matcher.start(), matcher.end()});
        }
        // Candidate spans: start and end words capitalized; longest first, then in text order.
        List<int[]> spans = new ArrayList<>();
        for (int first = 0; first < words.size(); first++) {
            for (int last = first; last < Math.min(words.size(), first + MAX_WORDS); last++) {
                if (isCapitalized(text, words.get(first)) && isCapitalized(text, words.get(last))) {
                    spans.add(new int[] {words.get(first)[0], words.get(last)[1]});
                }
            }
        }
        spans.sort(Comparator.comparingInt((int[] s) -> s[0] - s[1]).thenComparingInt(s -> s[0]));
        Set<String> names = new LinkedHashSet<>();
        spans.forEach(span -> names.add(text.substring(span[0], span[1])));
        MultiMap<String, Location> found = names.isEmpty() ? new MultiMap<>()
                : locationSource.getLocations(names, LANGUAGES);

        boolean[] taken = new boolean[text.length()];
        List<Mention> mentions = new ArrayList<>();
        for (int[] span : spans) {
            List<Location> candidates = found.getValues(text.substring(span[0], span[1]));
            if (!candidates.isEmpty() && !anyTaken(taken, span)) {
                for (int i = span[0]; i < span[1]; i++) {
                    taken[i] = true;
                }
                mentions.add(new Mention(span[0], text.substring(span[0], span[1]), candidates));
            }
        }
        mentions.sort(Comparator.comparingInt(Mention::startPosition));
        List<LocationAnnotation> annotations = new ArrayList<>(disambiguation.disambiguate(text, mentions));
        annotations.sort(Comparator.comparingInt(LocationAnnotation::getStartPosition));
        return annotations;
    }

    private static boolean isCapitalized(String text, int[] word) {
        return Character.isUpperCase(text.charAt(word[0]));
    }

    private static boolean anyTaken(boolean[] taken, int[] span) {
        for (int i = span[0]; i < span[1]; i++) {
            if (taken[i]) {
                return true;
            }
        }
        return false;
    }

}
