/*
 * Holds the predictor's three settings (text column, whether to append class distribution, scorer
 * label) and the port indices shared by dialog and model. The static factory methods define each
 * setting's key and default, so the dialog's components and this object's fields agree. The scorer
 * is stored as its display label and is mapped back to a scorer instance through ScorerSetting
 * when createScorer is called. A scorer entry that throws InvalidSettingsException does not stop
 * validation, and loading falls back to the default label.
 */
package ws.alnodex.nodes.classification.text;

import static ws.alnodex.classification.text.BayesScorer.Options.COMPLEMENT;
import static ws.alnodex.classification.text.BayesScorer.Options.FREQUENCIES;
import static ws.alnodex.classification.text.BayesScorer.Options.LAPLACE;
import static ws.alnodex.classification.text.BayesScorer.Options.PRIORS;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelBoolean;
import org.knime.core.node.defaultnodesettings.SettingsModelString;

import ws.alnodex.classification.text.BayesScorer;
import ws.alnodex.classification.text.ExperimentalScorers.KLScorer;
import ws.alnodex.classification.text.AlnodexTextClassifier.DefaultScorer;
import ws.alnodex.classification.text.AlnodexTextClassifier.Scorer;

public class TextClassifierPredictorNodeSettings {

    public static final int CLASSIFIER_IN_PORT = 0;

    public static final int TEXT_IN_PORT = 1;

    private static final String CFGKEY_TEXT_COLUMN_NAME = "settingTextColumn";
    private static final String CFGKEY_CLASS_DIST = "settingClassDistribution";
    private static final String CFGKEY_SCORER = "settingScorer";

    /**
     * Each constant pairs the label shown in the dialog and saved in the settings with a single
     * scorer instance created when the enum loads, so every createScorer call for a label returns
     * that same instance.
     */
    public static enum ScorerSetting {
        ALNODEX("Alnodex", new DefaultScorer()), //
        BAYES("Complementary Naïve Bayes", new BayesScorer(LAPLACE, COMPLEMENT)), //
        BAYES_F("Complementary Naïve Bayes (frequencies)", new BayesScorer(LAPLACE, COMPLEMENT, FREQUENCIES)), //
        BAYES_P("Complementary Naïve Bayes (priors)", new BayesScorer(LAPLACE, COMPLEMENT, PRIORS)), //
        BAYES_F_P("Complementary Naïve Bayes (frequencies, priors)", new BayesScorer(LAPLACE, COMPLEMENT, FREQUENCIES, PRIORS)), //
        K_L("Kullback-Leibler", KLScorer.INSTANCE),//
        ;

        private final String label;
        private final Scorer scorer;

        private ScorerSetting(String label, Scorer scorer) {
            this.label = label;
            this.scorer = scorer;
        }

        /**
         * Linear search by exact label match; an unknown label such as null fails every equals
         * check and ends in IllegalStateException "Unknown scorer: 'null'.".
         */
        public static ScorerSetting byLabel(String label) {
            for (ScorerSetting setting : values()) {
                if (setting.label.equals(label)) {
                    return setting;
                }
            }
            throw new IllegalStateException("Unknown scorer: '" + label + "'.");
        }

        public static String[] labels() {
            // Labels come out in declaration order, which sets the order of the dialog's choices.
            return Arrays.stream(values()).map(s -> s.label).toArray(String[]::new);
        }
    }

    static SettingsModelString createSettingsScorer() {
        return new SettingsModelString(CFGKEY_SCORER, ScorerSetting.ALNODEX.label);
    }

    static SettingsModelBoolean createSettingsClassDist() {
        return new SettingsModelBoolean(CFGKEY_CLASS_DIST, false);
    }

    static SettingsModelString createSettingsTextColumn() {
        // A null default leaves the column unset, which configure takes as the signal to pick one.
        return new SettingsModelString(CFGKEY_TEXT_COLUMN_NAME, null);
    }

    private SettingsModelString inputColumn = createSettingsTextColumn();
    private SettingsModelBoolean classDist = createSettingsClassDist();
    private SettingsModelString scorer = createSettingsScorer();

    public void saveSettingsTo(final NodeSettingsWO settings) {
        inputColumn.saveSettingsTo(settings);
        classDist.saveSettingsTo(settings);
        scorer.saveSettingsTo(settings);
    }

    public void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        inputColumn.loadSettingsFrom(settings);
        classDist.loadSettingsFrom(settings);
        try {
            scorer.loadSettingsFrom(settings);
        } catch (InvalidSettingsException e) {
            // Settings without a readable scorer entry load with the Alnodex default instead of
            // failing.
            scorer.setStringValue(ScorerSetting.ALNODEX.label);
        }
    }

    public void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        inputColumn.validateSettings(settings);
        classDist.validateSettings(settings);
        try {
            // A bad scorer entry is ignored here so that loading goes ahead and applies the
            // default.
            scorer.validateSettings(settings);
        } catch (InvalidSettingsException e) {
            // ignore
        }
    }

    /**
     * Throws IllegalStateException via byLabel if the stored label matches no constant.
     */
    Scorer createScorer() {
        return ScorerSetting.byLabel(scorer.getStringValue()).scorer;
    }

    public String getInputColumnName() {
        return inputColumn.getStringValue();
    }

    public void setInputColumnName(String inputColumn) {
        this.inputColumn.setStringValue(inputColumn);
    }

    public boolean isAppendClassDist() {
        return classDist.getBooleanValue();
    }

}
