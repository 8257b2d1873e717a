/*
 * Holds the options for taking terms from a text, copied from a FeatureSettingBuilder so later
 * builder calls leave it unchanged; Preprocessor reads the package-private fields directly.
 */
package ws.alnodex.classification.text;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ws.alnodex.helper.constants.Language;

/**
 * How terms are taken from a text: character or word n-grams and their options. Create it with
 * {@link FeatureSettingBuilder}. {@link #toString()} gives <code>FeatureSetting [k=v, ...]</code>
 * with the options that apply to the n-gram type.
 */
public final class FeatureSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The kind of n-grams. */
    public enum TextFeatureType {
        CHAR_NGRAMS, WORD_NGRAMS
    }

    final TextFeatureType textFeatureType;
    final int minNGramLength, maxNGramLength, maxTerms, minTermLength, maxTermLength;
    final boolean caseSensitive, characterPadding, removeStopwords, stem, createSkipGrams;
    final Language language;

    FeatureSetting(FeatureSettingBuilder b) {
        textFeatureType = b.textFeatureType;
        minNGramLength = b.minNGramLength;
        maxNGramLength = b.maxNGramLength;
        maxTerms = b.maxTerms;
        minTermLength = b.minTermLength;
        maxTermLength = b.maxTermLength;
        caseSensitive = b.caseSensitive;
        characterPadding = b.characterPadding;
        removeStopwords = b.removeStopwords;
        stem = b.stem;
        createSkipGrams = b.createSkipGrams;
        language = b.language;
    }

    @Override
    public String toString() {
        List<String> options = new ArrayList<>();
        options.add("textFeatureType=" + textFeatureType);
        options.add("nGramLength=" + minNGramLength + "-" + maxNGramLength);
        options.add("maxTerms=" + maxTerms);
        options.add("caseSensitive=" + caseSensitive);
        // Character settings list only padding, word settings list language, stopwords, stemming,
        // skip-grams and term lengths, as each kind uses only those; with builder defaults the
        // character form is FeatureSetting [textFeatureType=CHAR_NGRAMS, nGramLength=3-7,
        // maxTerms=800, caseSensitive=false, characterPadding=false].
        if (textFeatureType == TextFeatureType.CHAR_NGRAMS) {
            options.add("characterPadding=" + characterPadding);
        } else {
            options.add("language=" + language);
            options.add("removeStopwords=" + removeStopwords);
            options.add("stem=" + stem);
            options.add("createSkipGrams=" + createSkipGrams);
            options.add("termLength=" + minTermLength + "-" + maxTermLength);
        }
        // The list's own toString adds the brackets and the comma separators.
        return "FeatureSetting " + options;
    }

}
