package ws.alnodex.classification.text;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.CharArraySet;
import org.apache.lucene.analysis.de.GermanAnalyzer;
import org.apache.lucene.analysis.en.EnglishAnalyzer;
import org.tartarus.snowball.SnowballStemmer;
import org.tartarus.snowball.ext.EnglishStemmer;
import org.tartarus.snowball.ext.GermanStemmer;

import ws.alnodex.classification.text.FeatureSetting.TextFeatureType;
import ws.alnodex.helper.constants.Language;

/**
 * Turns a text into its terms as a {@link FeatureSetting} says, in text order, repeats kept, at
 * most {@link FeatureSetting#getMaxTerms()}; thread-safe.
 * <ul>
 * <li>Unless case-sensitive, the text is lower-cased.</li>
 * <li>Character n-grams: runs of white space become one space; with padding the text is framed by
 * <code>#</code>; from each position the n-grams of every length in the range.</li>
 * <li>Word n-grams: words are the runs of letters and digits; words outside the term length range
 * and (for English or German) stopwords are dropped, the rest stemmed if set (Lucene's Snowball
 * stemmers); from each position the n-grams of every length in the range, words joined by a space;
 * skip-grams add to each n-gram of three or more words the forms with one inner word left out.</li>
 * </ul>
 */
public final class Preprocessor implements Function<String, Iterator<String>> {

    private static final Pattern NON_WORD = Pattern.compile("[^\\p{L}\\p{N}]+");

    private final FeatureSetting setting;

    public Preprocessor(FeatureSetting setting) {
        this.setting = setting;
    }

    @Override
    public Iterator<String> apply(String text) {
        String folded = setting.caseSensitive ? text : text.toLowerCase(Locale.ROOT);
        List<String> terms = setting.textFeatureType == TextFeatureType.CHAR_NGRAMS ? charNGrams(folded)
                : wordNGrams(folded);
        return (terms.size() > setting.maxTerms ? terms.subList(0, setting.maxTerms) : terms).iterator();
    }

    private List<String> charNGrams(String text) {
        String normalized = text.replaceAll("\\s+", " ").trim();
        if (setting.characterPadding) {
            normalized = "#" + normalized + "#";
        }
        List<String> grams = new ArrayList<>();
        for (int i = 0; i < normalized.length(); i++) {
            for (int n = setting.minNGramLength; n <= setting.maxNGramLength && i + n <= normalized.length(); n++) {
                grams.add(normalized.substring(i, i + n));
            }
        }
        return grams;
    }

    private List<String> wordNGrams(String text) {
        CharArraySet stopwords = setting.removeStopwords ? stopwords(setting.language) : null;
        SnowballStemmer stemmer = setting.stem ? stemmer(setting.language) : null;
        List<String> words = new ArrayList<>();
        for (String word : NON_WORD.split(text)) {
            if (word.length() < setting.minTermLength || word.length() > setting.maxTermLength
                    || stopwords != null && stopwords.contains(word.toLowerCase(Locale.ROOT))) {
                continue;
            }
            if (stemmer != null) {
                stemmer.setCurrent(word);
                stemmer.stem();
                word = stemmer.getCurrent();
            }
            words.add(word);
        }
        List<String> grams = new ArrayList<>();
        for (int i = 0; i < words.size(); i++) {
            for (int n = setting.minNGramLength; n <= setting.maxNGramLength && i + n <= words.size(); n++) {
                List<String> gram = words.subList(i, i + n);
                grams.add(String.join(" ", gram));
                for (int skip = 1; setting.createSkipGrams && skip < n - 1; skip++) {
                    List<String> skipGram = new ArrayList<>(gram);
                    skipGram.remove(skip);
                    grams.add(String.join(" ", skipGram));
                }
            }
        }
        return grams;
    }

    private static CharArraySet stopwords(Language language) {
        if (language == Language.ENGLISH) {
            return EnglishAnalyzer.ENGLISH_STOP_WORDS_SET;
        }
        return language == Language.GERMAN ? GermanAnalyzer.getDefaultStopSet() : null;
    }

    private static SnowballStemmer stemmer(Language language) {
        if (language == Language.ENGLISH) {
            return new EnglishStemmer();
        }
        return language == Language.GERMAN ? new GermanStemmer() : null;
    }

}
