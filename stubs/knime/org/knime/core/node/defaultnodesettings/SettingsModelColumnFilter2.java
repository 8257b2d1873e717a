/* Stand-in for KNIME's API (org.knime.core.node.defaultnodesettings.SettingsModelColumnFilter2): written from this project's callers. */
package org.knime.core.node.defaultnodesettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataValue;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettings;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.util.filter.InputFilter;
import org.knime.core.node.util.filter.NameFilterConfiguration;
import org.knime.core.node.util.filter.NameFilterConfiguration.FilterResult;

/**
 * A column filter setting: include and exclude lists of column names (see
 * {@link NameFilterConfiguration}), applied to the columns of a table whose type is compatible
 * with one of the given value classes (all columns if none are given).
 */
public class SettingsModelColumnFilter2 extends SettingsModel {

    private final String configName;

    private final Class<? extends DataValue>[] valueClasses;

    private final NameFilterConfiguration filter;

    /**
     * @param configName the key, not empty
     * @param valueClasses the value classes a column must be compatible with (one suffices)
     */
    @SafeVarargs
    public SettingsModelColumnFilter2(final String configName, final Class<? extends DataValue>... valueClasses) {
        if (configName == null || configName.isEmpty()) {
            throw new IllegalArgumentException("The config name must not be empty.");
        }
        this.configName = configName;
        this.valueClasses = valueClasses.clone();
        this.filter = new NameFilterConfiguration(configName);
    }

    private boolean isTypeAllowed(final DataColumnSpec colSpec) {
        return valueClasses.length == 0
            || Arrays.stream(valueClasses).anyMatch(c -> colSpec.getType().isCompatible(c));
    }

    private String[] allowedNames(final DataTableSpec spec) {
        List<String> names = new ArrayList<>();
        for (DataColumnSpec colSpec : spec) {
            if (isTypeAllowed(colSpec)) {
                names.add(colSpec.getName());
            }
        }
        return names.toArray(String[]::new);
    }

    /**
     * Takes the lists from a spec: the allowed columns the input filter accepts are included, the
     * other allowed columns excluded.
     *
     * @param spec the input spec
     * @param inputFilter decides which columns start out included
     * @param enforceInclusion true to enforce inclusion (new columns are excluded), false to
     *            enforce exclusion (new columns are included)
     */
    public void loadDefaults(final DataTableSpec spec, final InputFilter<DataColumnSpec> inputFilter,
        final boolean enforceInclusion) {
        List<String> includes = new ArrayList<>();
        List<String> excludes = new ArrayList<>();
        for (DataColumnSpec colSpec : spec) {
            if (isTypeAllowed(colSpec)) {
                (inputFilter.include(colSpec) ? includes : excludes).add(colSpec.getName());
            }
        }
        filter.loadDefaults(includes.toArray(String[]::new), excludes.toArray(String[]::new), enforceInclusion);
        notifyChangeListeners();
    }

    /**
     * @param spec a table spec
     * @return its allowed columns split into included and excluded ones
     */
    public FilterResult applyTo(final DataTableSpec spec) {
        return filter.applyTo(allowedNames(spec));
    }

    /**
     * Sets the lists as the dialog shows them, keeping the enforced option.
     *
     * @param includes the included names
     * @param excludes the excluded names
     */
    void setIncludesAndExcludes(final String[] includes, final String[] excludes) {
        filter.loadDefaults(includes, excludes, filter.isEnforceInclusion());
        notifyChangeListeners();
    }

    @Override
    protected SettingsModelColumnFilter2 createClone() {
        SettingsModelColumnFilter2 clone = new SettingsModelColumnFilter2(configName, valueClasses);
        NodeSettings copy = new NodeSettings(configName);
        saveSettingsForModel(copy);
        try {
            clone.loadSettingsForModel(copy);
        } catch (InvalidSettingsException e) {
            throw new IllegalStateException(e);
        }
        return clone;
    }

    @Override
    protected String getModelTypeID() {
        return "SMID_filtercolumn2";
    }

    @Override
    protected String getConfigName() {
        return configName;
    }

    @Override
    protected void loadSettingsForDialog(final NodeSettingsRO settings, final PortObjectSpec[] specs) {
        try {
            loadSettingsForModel(settings);
        } catch (InvalidSettingsException e) {
            // missing or invalid: keep the current lists
        }
    }

    @Override
    protected void saveSettingsForDialog(final NodeSettingsWO settings) {
        saveSettingsForModel(settings);
    }

    @Override
    protected void validateSettingsForModel(final NodeSettingsRO settings) throws InvalidSettingsException {
        new NameFilterConfiguration(configName).loadConfiguration(settings);
    }

    @Override
    protected void loadSettingsForModel(final NodeSettingsRO settings) throws InvalidSettingsException {
        filter.loadConfiguration(settings);
        notifyChangeListeners();
    }

    @Override
    protected void saveSettingsForModel(final NodeSettingsWO settings) {
        filter.saveConfiguration(settings);
    }
}
