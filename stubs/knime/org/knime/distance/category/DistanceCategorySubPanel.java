/* Stand-in for KNIME's API (org.knime.distance.category.DistanceCategorySubPanel): written from this project's callers. */
package org.knime.distance.category;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The part of a distance node's dialog that edits a measure's own settings (all but its columns).
 *
 * @param <C> the configuration type
 */
public abstract class DistanceCategorySubPanel<C extends DistanceCategoryConfig<?>> extends JPanel {

    private static final long serialVersionUID = 1L;

    /** @return a configuration with the panel's settings and no columns */
    public abstract C createConfiguration();

    /** The panel of a measure without settings of its own. */
    public static final class EmptyConfig extends DistanceCategorySubPanel<DistanceCategoryConfig<?>> {

        private static final long serialVersionUID = 1L;

        private final transient DistanceCategoryFactory<?> factory;

        /** @param factory the measure's factory */
        public EmptyConfig(final DistanceCategoryFactory<?> factory) {
            this.factory = factory;
            add(new JLabel("This distance measure has no further settings."));
        }

        @Override
        public DistanceCategoryConfig<?> createConfiguration() {
            return factory.createConfiguration();
        }
    }
}
