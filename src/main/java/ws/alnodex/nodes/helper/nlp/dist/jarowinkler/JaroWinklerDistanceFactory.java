/*
 * Registers the Jaro-Winkler measure as a string distance. It supplies the identifier that its
 * configuration refers to, a fresh configuration with no column, and a settings panel with no
 * extra options.
 */
package ws.alnodex.nodes.helper.nlp.dist.jarowinkler;

import org.knime.distance.category.DistanceCategorySubPanel;
import org.knime.distance.measure.string.StringDistanceMeasureFactory;

public final class JaroWinklerDistanceFactory extends StringDistanceMeasureFactory<JaroWinklerDistanceConfig> {
    /**
     * The fully qualified class name serves as the identifier that the configuration's
     * getFactoryId returns.
     */
    static final String ID = JaroWinklerDistanceFactory.class.getName();

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    protected DistanceCategorySubPanel<JaroWinklerDistanceConfig> createComponent() {
        // The raw cast fits the generic empty panel to this configuration type, since there is
        // nothing to set beyond the column.
        return (DistanceCategorySubPanel) new DistanceCategorySubPanel.EmptyConfig(this);
    }

    @SuppressWarnings("hiding")
    @Override
    protected JaroWinklerDistanceConfig createConfiguration() {
        return new JaroWinklerDistanceConfig();
    }

}
