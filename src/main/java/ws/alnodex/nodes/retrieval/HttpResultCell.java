/*
 * Older table cell that holds an HttpResult directly and implements the string and binary value
 * views itself rather than through the delegate. Its serializer extends NoSerializer instead of
 * writing the result, and toString gives a short summary of the status code and content size
 * instead of the content.
 */
package ws.alnodex.nodes.retrieval;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;
import org.knime.core.data.NoSerializer;
import org.knime.core.data.StringValue;
import org.knime.core.data.blob.BinaryObjectDataValue;

import ws.alnodex.retrieval.HttpResult;

/**
 * A KNIME table cell which represents a {@link ws.alnodex.retrieval.HttpResult}
 * 
 */
@Deprecated
public class HttpResultCell extends DataCell implements HttpResultValue, StringValue, BinaryObjectDataValue {
    private static final long serialVersionUID = 1L;

    public static class Serializer extends NoSerializer<HttpResultCell> {
    }

    public static final DataType TYPE = DataType.getType(HttpResultCell.class);

    private final HttpResult httpResult;

    public HttpResultCell(HttpResult httpResult) {
        // The result is stored as given, without a null check.
        this.httpResult = httpResult;
    }

    @Override
    public HttpResult getHttpResult() {
        return httpResult;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        // For example, status 200 with 1024 content bytes prints statusCode=200,size=1024.
        stringBuilder.append("statusCode=").append(httpResult.getStatusCode());
        stringBuilder.append(",size=").append(httpResult.getContent().length);
        return stringBuilder.toString();
    }

    @Override
    protected boolean equalsDataCell(DataCell dc) {
        // Any cell whose type is compatible with HttpResultValue can be equal, including the newer
        // cell classes, when the wrapped results are equal.
        if (dc == null || !dc.getType().isCompatible(HttpResultValue.class)) {
            return false;
        }
        return ((HttpResultValue) dc).getHttpResult().equals(httpResult);
    }

    @Override
    public int hashCode() {
        return httpResult.hashCode();
    }

    @Override
    public String getStringValue() {
        // Null content gives a null string rather than an empty one.
        return httpResult.getContent() != null ? httpResult.getStringContent() : null;
    }

    @Override
    public long length() {
        return httpResult.getContent().length;
    }

    @Override
    public InputStream openInputStream() throws IOException {
        // Each call opens a new stream over the same byte array, starting at position 0.
        return new ByteArrayInputStream(httpResult.getContent());
    }
}
