/*
 * Table cell wrapping one HttpResult, with all value methods forwarded to an
 * HttpResultCellDelegate. Its nested serializer writes and reads the result in the delegate's
 * shared format. Unlike HttpResultBlobCell, it is an ordinary cell and exposes a public TYPE.
 */
package ws.alnodex.nodes.retrieval;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;
import org.knime.core.data.StringValue;
import org.knime.core.data.blob.BinaryObjectDataValue;

import ws.alnodex.retrieval.HttpResult;

/**
 * A KNIME table cell which represents a {@link ws.alnodex.retrieval.HttpResult}
 * 
 */
public class HttpResultCell2 extends DataCell implements HttpResultValue, StringValue, BinaryObjectDataValue {
	private static final long serialVersionUID = 1L;

	public static final class HttpResultCell2Serializer extends HttpResultCellDelegate.AbstractHttpResultCellSerializer<HttpResultCell2> {

		@Override
		protected HttpResultCell2 createCell(HttpResult httpResult) {
			return new HttpResultCell2(httpResult);
		}

	}

	/**
	 * The DataType is derived from this cell class, with its value interfaces taken from the ones
	 * the class implements.
	 */
	public static final DataType TYPE = DataType.getType(HttpResultCell2.class);

	private final HttpResultCellDelegate delegate;

	HttpResultCell2(HttpResult httpResult) {
		// A null result is rejected at construction, so the delegate can assume one is present.
		delegate = new HttpResultCellDelegate(Objects.requireNonNull(httpResult));
	}

	@Override
	public HttpResult getHttpResult() {
		return delegate.getHttpResult();
	}

	@Override
	public String toString() {
		// This forwards to the delegate, which prints the content as a string, unlike the status
		// and size summary of the deprecated HttpResultCell.
		return delegate.toString();
	}

	@Override
	protected boolean equalsDataCell(DataCell dc) {
		return delegate.equalsDataCell(dc);
	}

	@Override
	public int hashCode() {
		return delegate.hashCode();
	}

	@Override
	public String getStringValue() {
		return delegate.getStringValue();
	}

	@Override
	public long length() {
		return delegate.length();
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return delegate.openInputStream();
	}

}
