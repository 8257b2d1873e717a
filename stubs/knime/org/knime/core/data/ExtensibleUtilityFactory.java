/* Stand-in for KNIME's API (org.knime.core.data.ExtensibleUtilityFactory): written from this project's callers. */
package org.knime.core.data;

/** The utility factory of a value interface, naming the value kind for users. */
public abstract class ExtensibleUtilityFactory extends DataValue.UtilityFactory {

    private final Class<? extends DataValue> valueClass;

    /** @param valueClass the value interface this factory belongs to */
    protected ExtensibleUtilityFactory(final Class<? extends DataValue> valueClass) {
        this.valueClass = valueClass;
    }

    /** @return the value interface this factory belongs to */
    public Class<? extends DataValue> getValueClass() {
        return valueClass;
    }

    /** @return the name of the value kind, shown to users */
    public abstract String getName();
}
