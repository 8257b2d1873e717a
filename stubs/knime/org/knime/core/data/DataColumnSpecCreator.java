/* Stand-in for KNIME's API (org.knime.core.data.DataColumnSpecCreator): written from this project's callers. */
package org.knime.core.data;

/** Builds {@link DataColumnSpec}s. */
public final class DataColumnSpecCreator {

    private String name;

    private DataType type;

    private DataColumnDomain domain;

    /**
     * @param name the column name
     * @param type the column type
     */
    public DataColumnSpecCreator(final String name, final DataType type) {
        this.name = name;
        this.type = type;
    }

    /** @param spec a spec to copy name, type and domain from */
    public DataColumnSpecCreator(final DataColumnSpec spec) {
        this(spec.getName(), spec.getType());
        this.domain = spec.getDomain();
    }

    /** @param name the new column name */
    public void setName(final String name) {
        this.name = name;
    }

    /** @param domain the new domain */
    public void setDomain(final DataColumnDomain domain) {
        this.domain = domain;
    }

    /** @return a new column spec */
    public DataColumnSpec createSpec() {
        return new DataColumnSpec(name, type, domain);
    }
}
