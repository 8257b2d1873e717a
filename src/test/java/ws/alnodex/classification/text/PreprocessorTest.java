/*
 * Checks the terms Preprocessor yields for character and word n-gram settings built with
 * FeatureSettingBuilder. It covers case folding, whitespace joining, padding, term limits, term
 * length, skip-grams, and stopwords and stemming per language. The terms helper drains the
 * returned iterator into a list, so term order is compared too.
 */
package ws.alnodex.classification.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ws.alnodex.helper.constants.Language;

class PreprocessorTest {

    private static List<String> terms(FeatureSettingBuilder builder, String text) {
        List<String> terms = new ArrayList<>();
        new Preprocessor(builder.create()).apply(text).forEachRemaining(terms::add);
        return terms;
    }

    @Test
    void characterNGramsFoldCaseJoinSpacesAndPad() {
        // "AB\t c" folds to "ab c", with the tab and space joined into one space; each start
        // position yields its 2-gram and then its 3-gram, and the 3-gram at " c" is missing
        // because only two characters remain.
        assertEquals(List.of("ab", "ab ", "b ", "b c", " c"), terms(FeatureSettingBuilder.chars().nGramLength(2, 3), "AB\t c"));
        // Padding puts # at both ends, so "#ab#" gives the three 2-grams shown.
        assertEquals(List.of("#a", "ab", "b#"), terms(FeatureSettingBuilder.chars().nGramLength(2, 2).characterPadding(), "ab"));
        assertEquals(List.of("Ab"), terms(FeatureSettingBuilder.chars().nGramLength(2, 2).caseSensitive(), "Ab"));
        // at most maxTerms terms, in text order
        assertEquals(List.of("ab", "bc"), terms(FeatureSettingBuilder.chars().nGramLength(2, 2).maxTerms(2), "abcd"));
    }

    @Test
    void wordNGramsWithTermLengthAndSkipGrams() {
        // "A" is dropped by the length range 3..10 before n-grams are formed, so no bigram starts
        // with it; punctuation does not end up in the terms.
        assertEquals(List.of("red", "red fox", "fox", "fox runs", "runs"),
                terms(FeatureSettingBuilder.words().nGramLength(1, 2).termLength(3, 10), "A red fox, runs!"));
        // With skip-grams each trigram also yields the pair without its middle word: "a b c" adds
        // "a c", and "b c d" adds "b d".
        assertEquals(List.of("a b c", "a c", "b c d", "b d"),
                terms(FeatureSettingBuilder.words().nGramLength(3, 3).createSkipGrams(), "a b c d"));
    }

    @Test
    void stopwordsAndStemmingFollowTheLanguage() {
        FeatureSettingBuilder english = FeatureSettingBuilder.words().nGramLength(1, 1).language(Language.ENGLISH);
        assertEquals(List.of("cats", "running", "fast"), terms(english.removeStopwords(), "The cats are running fast"));
        assertEquals(List.of("cat", "run", "fast"), terms(english.stem(), "The cats are running fast"));
        FeatureSettingBuilder german = FeatureSettingBuilder.words().nGramLength(1, 1).language(Language.GERMAN);
        assertEquals(List.of("katzen", "laufen", "schnell"), terms(german.removeStopwords(), "Die Katzen laufen schnell"));
        assertEquals(List.of("katz", "lauf", "schnell"), terms(german.stem(), "Die Katzen laufen schnell"));
        // both the constant's name and the readable name select the language
        assertEquals(Language.GERMAN, Language.getByName("German"));
        // The readable name returned by toString is accepted by getByName as well.
        assertEquals(Language.GERMAN, Language.getByName(Language.GERMAN.toString()));
    }

}
