/* Stand-in for KNIME's API (org.knime.core.data.ExtensibleUtilityFactory): written from this project's callers. */
package org.knime.core.data;

/** The utility factory of a value interface, naming the value kind for users. */
public abstract class ExtensibleUtilityFactory extends DataValue.UtilityFactory {

    /** @param valueClass the value interface this factory belongs to (not needed here) */
    protected ExtensibleUtilityFactory(final Class<? extends DataValue> valueClass) {
    }

    /** @return the name of the value kind, shown to users */
    public abstract String getName();
}
