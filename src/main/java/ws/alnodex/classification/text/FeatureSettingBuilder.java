package ws.alnodex.classification.text;

import ws.alnodex.classification.text.FeatureSetting.TextFeatureType;
import ws.alnodex.helper.constants.Language;

/**
 * Builds a {@link FeatureSetting}: start with {@link #chars()} (3- to 7-grams by default) or
 * {@link #words()} (1- and 2-grams), set options, then {@link #create()}.
 */
public final class FeatureSettingBuilder {

    final TextFeatureType textFeatureType;
    int minNGramLength, maxNGramLength, maxTerms = 800, minTermLength = 1, maxTermLength = Integer.MAX_VALUE;
    boolean caseSensitive, characterPadding, removeStopwords, stem, createSkipGrams;
    Language language;

    private FeatureSettingBuilder(TextFeatureType type, int minNGramLength, int maxNGramLength) {
        this.textFeatureType = type;
        this.minNGramLength = minNGramLength;
        this.maxNGramLength = maxNGramLength;
    }

    /** @return A builder for character n-grams. */
    public static FeatureSettingBuilder chars() {
        return new FeatureSettingBuilder(TextFeatureType.CHAR_NGRAMS, 3, 7);
    }

    /** @return A builder for word n-grams. */
    public static FeatureSettingBuilder words() {
        return new FeatureSettingBuilder(TextFeatureType.WORD_NGRAMS, 1, 2);
    }

    /** @return This builder with the n-gram lengths set. */
    public FeatureSettingBuilder nGramLength(int min, int max) {
        if (min < 1 || max < min) {
            throw new IllegalArgumentException("Invalid n-gram lengths: " + min + "-" + max);
        }
        this.minNGramLength = min;
        this.maxNGramLength = max;
        return this;
    }

    /** @return This builder with the number of terms taken from a text at most set. */
    public FeatureSettingBuilder maxTerms(int maxTerms) {
        this.maxTerms = maxTerms;
        return this;
    }

    /** @return This builder, keeping the case of the text. */
    public FeatureSettingBuilder caseSensitive() {
        this.caseSensitive = true;
        return this;
    }

    /** @return This builder, marking the text's start and end with <code>#</code> for character n-grams. */
    public FeatureSettingBuilder characterPadding() {
        this.characterPadding = true;
        return this;
    }

    /** @return This builder with the language for stopwords and stemming set. */
    public FeatureSettingBuilder language(Language language) {
        this.language = language;
        return this;
    }

    /** @return This builder, dropping the language's stopwords from word n-grams. */
    public FeatureSettingBuilder removeStopwords() {
        this.removeStopwords = true;
        return this;
    }

    /** @return This builder, stemming words in the language. */
    public FeatureSettingBuilder stem() {
        this.stem = true;
        return this;
    }

    /** @return This builder, adding to each word n-gram of three or more words the forms with one inner word left out. */
    public FeatureSettingBuilder createSkipGrams() {
        this.createSkipGrams = true;
        return this;
    }

    /** @return This builder with the lengths of the words kept set. */
    public FeatureSettingBuilder termLength(int min, int max) {
        this.minTermLength = min;
        this.maxTermLength = max;
        return this;
    }

    /** @return The setting. */
    public FeatureSetting create() {
        return new FeatureSetting(this);
    }

}
