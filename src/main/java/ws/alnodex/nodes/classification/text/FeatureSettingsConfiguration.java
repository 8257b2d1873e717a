/*
 * Holds the settings for building text classification features and keeps them consistent.
 * Constructor listeners keep each minimum at or below its maximum. The same listeners enable or
 * disable dependent options whenever the n-gram type or the maximum n-gram length changes. The
 * settings are saved, validated and loaded as one group, a dialog lays them out, and
 * getFeatureSetting turns the current values into a FeatureSetting through FeatureSettingBuilder,
 * applying only the options that fit the chosen n-gram type.
 */
package ws.alnodex.nodes.classification.text;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentButtonGroup;
import org.knime.core.node.defaultnodesettings.DialogComponentNumber;
import org.knime.core.node.defaultnodesettings.DialogComponentStringSelection;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelIntegerBounded;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.classification.text.FeatureSetting;
import ws.alnodex.classification.text.FeatureSettingBuilder;
import ws.alnodex.helper.constants.Language;
import ws.alnodex.nodes.NodeSettings;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * Controller for feature settings for text classification algorithms.
 * 
 */
public class FeatureSettingsConfiguration implements NodeSettings {

	// feature settings
	private static final String CFGKEY_MIN_NGRAM_LENGTH = "settingMinNGramLength";
	private static final String CFGKEY_MAX_NGRAM_LENGTH = "settingMaxNGramLength";
	private static final String CFGKEY_NGRAM_TYPE = "settingNGramType";
	private static final String CFGKEY_MAX_TERMS = "settingMaxTerms";
	private static final String CFGKEY_CASE_SENSITIVE = "settingCaseSensitive";
	private static final String CFGKEY_PADDING = "settingPadding";
	private static final String CFGKEY_LANGUAGE = "language";
	private static final String CFGKEY_REMOVE_STOPWORDS = "removeStopwords";
	private static final String CFGKEY_STEM = "steam";
	private static final String CFGKEY_SKIP_GRAM = "skipGrams";
	private static final String CFGKEY_MIN_TERM_LENGTH = "settingMinTermLength";
	private static final String CFGKEY_MAX_TERM_LENGTH = "settingMaxTermLength";

	// n-gram types
	private static final String NGRAM_TYPE_CHARACTER = "Character";
	private static final String NGRAM_TYPE_WORD = "Word";
	/**
	 * These strings are stored as the n-gram type value and compared with equals throughout. A
	 * stored value that matches neither of them makes getFeatureSetting throw. The list order is
	 * also the order of the dialog's buttons.
	 */
	static final List<String> NGRAM_TYPES = Arrays.asList(NGRAM_TYPE_CHARACTER, NGRAM_TYPE_WORD);

	// languages
	static final String[] LANGUAGES = new String[] { Language.GERMAN.toString(), Language.ENGLISH.toString() };

	// feature default values
	private static final int DEFAULT_MIN_NGRAM_LENGTH = 3;
	private static final int DEFAULT_MAX_NGRAM_LENGTH = 7;
	/**
	 * Upper bound for both n-gram length models; the lower bound is 1.
	 */
	private static final int MAX_NGRAM_LENGTH = 20;
	private static final String DEFAULT_NGRAM_TYPE = NGRAM_TYPE_CHARACTER;
	/**
	 * Bounded to 1..10000 by createSettingsTermCount.
	 */
	private static final int DEFAULT_MAX_TERMS = 800;
	private static final boolean DEFAULT_CASE_SENSITIVE = false;
	private static final boolean DEFAULT_PADDING = false;
	private static final int DEFAULT_MIN_TERM_LENGTH = 3;
	private static final int DEFAULT_MAX_TERM_LENGTH = 20;

	private final SettingsModelIntegerBounded minNGramLength = createSettingsMinNGramLength();
	private final SettingsModelIntegerBounded maxNGramLength = createSettingsMaxNGramLength();
	private final SettingsModelString nGramType = createSettingsNGram();
	private final SettingsModelIntegerBounded maxTerms = createSettingsTermCount();
	private final SettingsModelBoolean caseSensitive = createSettingsCaseSensitive();
	private final SettingsModelBoolean padding = createSettingsPadding();
	private final SettingsModelString language = createSettingsLanguage();
	private final SettingsModelBoolean removeStopwords = createSettingsRemoveStopwords();
	private final SettingsModelBoolean stem = createSettingsStem();
	private final SettingsModelBoolean skipGrams = createSettingsSkipGram();
	/**
	 * Term lengths allow any value from 1 up to Integer.MAX_VALUE, unlike n-gram lengths, which
	 * are capped at 20.
	 */
	private final SettingsModelIntegerBounded minTermLength = new SettingsModelIntegerBounded(CFGKEY_MIN_TERM_LENGTH,
			DEFAULT_MIN_TERM_LENGTH, 1, Integer.MAX_VALUE);
	private final SettingsModelIntegerBounded maxTermLength = new SettingsModelIntegerBounded(CFGKEY_MAX_TERM_LENGTH,
			DEFAULT_MAX_TERM_LENGTH, 1, Integer.MAX_VALUE);

	private static SettingsModelIntegerBounded createSettingsMinNGramLength() {
		return new SettingsModelIntegerBounded(CFGKEY_MIN_NGRAM_LENGTH, DEFAULT_MIN_NGRAM_LENGTH, 1, MAX_NGRAM_LENGTH);
	}

	private static SettingsModelIntegerBounded createSettingsMaxNGramLength() {
		return new SettingsModelIntegerBounded(CFGKEY_MAX_NGRAM_LENGTH, DEFAULT_MAX_NGRAM_LENGTH, 1, MAX_NGRAM_LENGTH);
	}

	private static SettingsModelString createSettingsNGram() {
		return new SettingsModelString(CFGKEY_NGRAM_TYPE, DEFAULT_NGRAM_TYPE);
	}

	private static SettingsModelIntegerBounded createSettingsTermCount() {
		return new SettingsModelIntegerBounded(CFGKEY_MAX_TERMS, DEFAULT_MAX_TERMS, 1, 10000);
	}

	private static SettingsModelBoolean createSettingsCaseSensitive() {
		return new SettingsModelBoolean(CFGKEY_CASE_SENSITIVE, DEFAULT_CASE_SENSITIVE);
	}

	private static SettingsModelBoolean createSettingsPadding() {
		return new SettingsModelBoolean(CFGKEY_PADDING, DEFAULT_PADDING);
	}

	private static SettingsModelString createSettingsLanguage() {
		return new SettingsModelString(CFGKEY_LANGUAGE, Language.ENGLISH.toString());
	}

	private static SettingsModelBoolean createSettingsRemoveStopwords() {
		return new SettingsModelBoolean(CFGKEY_REMOVE_STOPWORDS, false);
	}

	private static SettingsModelBoolean createSettingsStem() {
		return new SettingsModelBoolean(CFGKEY_STEM, false);
	}

	private SettingsModelBoolean createSettingsSkipGram() {
		return new SettingsModelBoolean(CFGKEY_SKIP_GRAM, false);
	}

	/**
	 * Each length listener fixes the other end of its range. Raising min n-gram length to 5 while
	 * max is 3 sets max to 5; max's own listener then sees max equal to min and changes nothing,
	 * so the pair settles. The n-gram listeners also recheck skip-grams, because their
	 * availability depends on the maximum length.
	 */
	public FeatureSettingsConfiguration() {
		this.minNGramLength.addChangeListener(e -> {
			if (minNGramLength.getIntValue() > maxNGramLength.getIntValue()) {
				maxNGramLength.setIntValue(minNGramLength.getIntValue());
			}
			enableSkipGrams();
		});
		this.maxNGramLength.addChangeListener(e -> {
			if (maxNGramLength.getIntValue() < minNGramLength.getIntValue()) {
				minNGramLength.setIntValue(maxNGramLength.getIntValue());
			}
			enableSkipGrams();
		});
		this.minTermLength.addChangeListener(e -> {
			if (minTermLength.getIntValue() > maxTermLength.getIntValue()) {
				maxTermLength.setIntValue(minTermLength.getIntValue());
			}
		});
		this.maxTermLength.addChangeListener(e -> {
			if (maxTermLength.getIntValue() < minTermLength.getIntValue()) {
				minTermLength.setIntValue(maxTermLength.getIntValue());
			}
		});
		// Brings the enabled states in line with the default Character type. Padding starts
		// enabled, while the language, skip-gram and term length options start disabled.
		enableBorderPadding();
		enableLanguageSpecificSettings();
		enableSkipGrams();
		enableTermLength();
		this.nGramType.addChangeListener(e -> {
			enableBorderPadding();
			enableLanguageSpecificSettings();
			enableSkipGrams();
			enableTermLength();
		});
	}

	/** Enable/disable the border padding setting, because the padding only makes sense for character-based settings. */
	private void enableBorderPadding() {
		// Turning padding off as well as disabling it keeps a word-based setting from carrying a
		// stale padding flag.
		boolean enabled = nGramType.getStringValue().equals(NGRAM_TYPE_CHARACTER);
		padding.setEnabled(enabled);
		if (!enabled) {
			padding.setBooleanValue(false);
		}
	}

	/** Enable/disable the language-specific settings, because these only make sense for word-based n-grams. */
	private void enableLanguageSpecificSettings() {
		// Only the enabled state changes here; the values are kept but are ignored by
		// getFeatureSetting for character n-grams.
		boolean enabled = nGramType.getStringValue().equals(NGRAM_TYPE_WORD);
		language.setEnabled(enabled);
		removeStopwords.setEnabled(enabled);
		stem.setEnabled(enabled);
	}

	/** Enable/disable the skip gram selection. */
	private void enableSkipGrams() {
		// Skip-grams need word n-grams and a maximum length of at least 3. With Word and max 2 the
		// option is disabled and cleared; raising max to 3 enables it again, but it stays false.
		boolean enabled = nGramType.getStringValue().equals(NGRAM_TYPE_WORD) && maxNGramLength.getIntValue() > 2;
		skipGrams.setEnabled(enabled);
		if (!enabled) {
			skipGrams.setBooleanValue(false);
		}
	}

	/** Enable/disable the term length settings, because these only make sense for word-based n-grams. */
	private void enableTermLength() {
		// Unlike padding and skip-grams, the term lengths keep their values when disabled.
		boolean enabled = nGramType.getStringValue().equals(NGRAM_TYPE_WORD);
		minTermLength.setEnabled(enabled);
		maxTermLength.setEnabled(enabled);
	}

	@Override
	public void saveSettingsTo(NodeSettingsWO settings) {
		nGramType.saveSettingsTo(settings);
		maxNGramLength.saveSettingsTo(settings);
		minNGramLength.saveSettingsTo(settings);
		maxTerms.saveSettingsTo(settings);
		caseSensitive.saveSettingsTo(settings);
		padding.saveSettingsTo(settings);
		language.saveSettingsTo(settings);
		removeStopwords.saveSettingsTo(settings);
		stem.saveSettingsTo(settings);
		skipGrams.saveSettingsTo(settings);
		minTermLength.saveSettingsTo(settings);
		maxTermLength.saveSettingsTo(settings);
	}

	@Override
	public void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		// The type and both n-gram lengths are loaded directly, so a missing key fails the load;
		// the remaining settings go through AlnodexKnimeHelper.
		nGramType.loadSettingsFrom(settings);
		maxNGramLength.loadSettingsFrom(settings);
		minNGramLength.loadSettingsFrom(settings);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, maxTerms);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, caseSensitive);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, padding);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, language);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, removeStopwords);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, stem);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, skipGrams);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, minTermLength);
		AlnodexKnimeHelper.tryLoadValidatedSettings(settings, maxTermLength);
	}

	@Override
	public void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		// Follows the same split as loading: the type and the two n-gram lengths are validated
		// directly, and the other settings go through AlnodexKnimeHelper.
		nGramType.validateSettings(settings);
		maxNGramLength.validateSettings(settings);
		minNGramLength.validateSettings(settings);
		AlnodexKnimeHelper.tryValidateSettings(settings, maxTerms);
		AlnodexKnimeHelper.tryValidateSettings(settings, caseSensitive);
		AlnodexKnimeHelper.tryValidateSettings(settings, padding);
		AlnodexKnimeHelper.tryValidateSettings(settings, language);
		AlnodexKnimeHelper.tryValidateSettings(settings, removeStopwords);
		AlnodexKnimeHelper.tryValidateSettings(settings, stem);
		AlnodexKnimeHelper.tryValidateSettings(settings, skipGrams);
		AlnodexKnimeHelper.tryValidateSettings(settings, minTermLength);
		AlnodexKnimeHelper.tryValidateSettings(settings, maxTermLength);
	}

	/**
	 * Adds the components to the caller's dialog. They are bound to this object's models, so edits
	 * in the dialog trigger the constructor's listeners and enable or disable the dependent
	 * options live.
	 */
	public void createFeatureSettingConfig(DefaultNodeSettingsPane dialog) {
		dialog.addDialogComponent(
				new DialogComponentButtonGroup(nGramType, false, "n-gram type", NGRAM_TYPES.toArray(new String[0])));

		// Horizontal placement puts the min and max fields of each pair side by side; it is
		// switched off after each pair so that later components stack vertically.
		dialog.setHorizontalPlacement(true);
		// Step 1 and a field width of 2 digits; the term count field below steps by 100 with 5
		// digits.
		dialog.addDialogComponent(new DialogComponentNumber(minNGramLength, "Min. n-gram length", 1, 2));
		dialog.addDialogComponent(new DialogComponentNumber(maxNGramLength, "Max. n-gram length", 1, 2));
		dialog.setHorizontalPlacement(false);

		dialog.setHorizontalPlacement(true);
		dialog.addDialogComponent(new DialogComponentNumber(minTermLength, "Min. term length", 1, 3));
		dialog.addDialogComponent(new DialogComponentNumber(maxTermLength, "Max. term length", 1, 3));
		dialog.setHorizontalPlacement(false);

		dialog.addDialogComponent(new DialogComponentNumber(maxTerms, "Max. term count", 100, 5));
		dialog.addDialogComponent(new DialogComponentBoolean(caseSensitive, "Case sensitive"));
		dialog.addDialogComponent(new DialogComponentBoolean(padding, "Border padding"));
		dialog.addDialogComponent(new DialogComponentBoolean(skipGrams, "Create skip-grams"));

		// Every component added after this call goes to the new tab.
		dialog.createNewTab("Language-specific settings");
		dialog.addDialogComponent(new DialogComponentStringSelection(language, "Language", LANGUAGES));
		dialog.addDialogComponent(new DialogComponentBoolean(removeStopwords, "Remove stopwords"));
		dialog.addDialogComponent(new DialogComponentBoolean(stem, "Stem"));
	}

	/**
	 * Builds the setting from the current values. Case sensitivity and max terms apply to both
	 * types, padding applies only to character n-grams, and language, stopwords, stemming,
	 * skip-grams and term length apply only to word n-grams. For example, Word with lengths 1 to 3
	 * and skip-grams on gives a words() builder with n-gram length 1 to 3, skip-grams and the term
	 * length range.
	 */
	public FeatureSetting getFeatureSetting() {

		String nGramValue = nGramType.getStringValue();
		FeatureSettingBuilder builder;

		if (NGRAM_TYPE_CHARACTER.equals(nGramValue)) {
			builder = FeatureSettingBuilder.chars();
		} else if (NGRAM_TYPE_WORD.equals(nGramValue)) {
			builder = FeatureSettingBuilder.words();
		} else {
			// Reached when the stored type is neither of the two known strings, for example a
			// value loaded from edited settings.
			throw new IllegalStateException("Unknown n-gram type: " + nGramValue);
		}

		builder.nGramLength(minNGramLength.getIntValue(), maxNGramLength.getIntValue());
		builder.maxTerms(maxTerms.getIntValue());

		if (caseSensitive.getBooleanValue()) {
			builder.caseSensitive();
		}
		// The type is checked here as well as the flag, so a padding value left true is still
		// ignored for word n-grams.
		if (nGramValue.equals(NGRAM_TYPE_CHARACTER) && padding.getBooleanValue()) {
			builder.characterPadding();
		}

		if (nGramValue.equals(NGRAM_TYPE_WORD)) {
			// A null or empty language name is not passed to the builder at all.
			if (language.getStringValue() != null && !language.getStringValue().isEmpty()) {
				builder.language(Language.getByName(language.getStringValue()));
			}
			if (removeStopwords.getBooleanValue()) {
				builder.removeStopwords();
			}
			if (stem.getBooleanValue()) {
				builder.stem();
			}
			if (skipGrams.getBooleanValue()) {
				builder.createSkipGrams();
			}
			// Term lengths reach the builder only for word n-grams.
			builder.termLength(minTermLength.getIntValue(), maxTermLength.getIntValue());
		}

		return builder.create();
	}

}
