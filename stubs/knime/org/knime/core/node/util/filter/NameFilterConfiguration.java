/* Stand-in for KNIME's API (org.knime.core.node.util.filter.NameFilterConfiguration): written from this project's callers. */
package org.knime.core.node.util.filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * An include list and an exclude list of names, and which one is enforced: with enforced
 * inclusion only the included names pass and names new to an input are excluded; with enforced
 * exclusion only the excluded names are filtered out and new names pass.
 */
public class NameFilterConfiguration {

    private static final String KEY_INCLUDES = "included_names";
    private static final String KEY_EXCLUDES = "excluded_names";
    private static final String KEY_ENFORCE = "enforce_option";
    private static final String ENFORCE_INCLUSION = "EnforceInclusion";
    private static final String ENFORCE_EXCLUSION = "EnforceExclusion";

    private final String configRootName;

    private String[] includes = new String[0];

    private String[] excludes = new String[0];

    private boolean enforceInclusion;

    /** @param configRootName the key under which the configuration is saved */
    public NameFilterConfiguration(final String configRootName) {
        this.configRootName = configRootName;
    }

    /**
     * Sets both lists and the enforced one.
     *
     * @param includeNames the included names
     * @param excludeNames the excluded names
     * @param enforceIncl true to enforce inclusion, false to enforce exclusion
     */
    public void loadDefaults(final String[] includeNames, final String[] excludeNames, final boolean enforceIncl) {
        includes = includeNames.clone();
        excludes = excludeNames.clone();
        enforceInclusion = enforceIncl;
    }

    /** @return true if inclusion is enforced, false if exclusion is */
    public boolean isEnforceInclusion() {
        return enforceInclusion;
    }

    /**
     * @param names the names of an input, in order
     * @return the names split into included and excluded ones, in input order
     */
    public FilterResult applyTo(final String[] names) {
        List<String> in = new ArrayList<>();
        List<String> out = new ArrayList<>();
        List<String> includeList = Arrays.asList(includes);
        List<String> excludeList = Arrays.asList(excludes);
        for (String name : names) {
            boolean included = enforceInclusion ? includeList.contains(name) : !excludeList.contains(name);
            (included ? in : out).add(name);
        }
        return new FilterResult(in.toArray(String[]::new), out.toArray(String[]::new));
    }

    /** @param settings the settings to which a child named after the config root is added */
    public void saveConfiguration(final NodeSettingsWO settings) {
        NodeSettingsWO sub = settings.addNodeSettings(configRootName);
        sub.addStringArray(KEY_INCLUDES, includes);
        sub.addStringArray(KEY_EXCLUDES, excludes);
        sub.addString(KEY_ENFORCE, enforceInclusion ? ENFORCE_INCLUSION : ENFORCE_EXCLUSION);
    }

    /**
     * @param settings the settings holding a child named after the config root
     * @throws InvalidSettingsException if the child or one of its entries is missing or invalid
     */
    public void loadConfiguration(final NodeSettingsRO settings) throws InvalidSettingsException {
        NodeSettingsRO sub = settings.getNodeSettings(configRootName);
        String[] in = sub.getStringArray(KEY_INCLUDES);
        String[] out = sub.getStringArray(KEY_EXCLUDES);
        String enforce = sub.getString(KEY_ENFORCE);
        if (in == null || out == null || !(ENFORCE_INCLUSION.equals(enforce) || ENFORCE_EXCLUSION.equals(enforce))) {
            throw new InvalidSettingsException("Invalid name filter configuration \"" + configRootName + "\".");
        }
        loadDefaults(in, out, ENFORCE_INCLUSION.equals(enforce));
    }

    /** The names of an input split into included and excluded ones. */
    public static final class FilterResult {

        private final String[] includes;

        private final String[] excludes;

        private FilterResult(final String[] includes, final String[] excludes) {
            this.includes = includes;
            this.excludes = excludes;
        }

        /** @return the included names, in input order */
        public String[] getIncludes() {
            return includes.clone();
        }

        /** @return the excluded names, in input order */
        public String[] getExcludes() {
            return excludes.clone();
        }
    }
}
