/* Stand-in for KNIME's API (org.knime.core.data.json.JSONCell): written from this project's callers. */
package org.knime.core.data.json;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;

import com.fasterxml.jackson.databind.JsonNode;

/** A cell holding a JSON value; created by {@link JSONCellFactory}. */
public final class JSONCell extends DataCell {

    private static final long serialVersionUID = 1L;

    /** The type of JSON cells. */
    public static final DataType TYPE = DataType.getType(JSONCell.class);

    private final String json;

    JSONCell(final JsonNode value) {
        this.json = value.toString();
    }

    @Override
    protected boolean equalsDataCell(final DataCell dc) {
        return json.equals(((JSONCell)dc).json);
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }

    @Override
    public String toString() {
        return json;
    }
}
