/* Stand-in for KNIME's API (org.knime.core.data.json.JSONCellFactory): written from this project's callers. */
package org.knime.core.data.json;

import java.io.IOException;

import org.knime.core.data.DataCell;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Creates JSON cells from text. */
public final class JSONCellFactory {

    private JSONCellFactory() {
    }

    /**
     * @param json the JSON text
     * @param allowComments whether comments in the text are accepted
     * @return a cell holding the parsed value
     * @throws IOException when the text is not valid JSON
     */
    public static DataCell create(final String json, final boolean allowComments) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(JsonParser.Feature.ALLOW_COMMENTS, allowComments);
        return new JSONCell(mapper.readTree(json));
    }
}
