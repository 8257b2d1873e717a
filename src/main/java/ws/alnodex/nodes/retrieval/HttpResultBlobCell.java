/*
 * Table cell wrapping one HttpResult and stored as a blob cell. Every value method forwards to an
 * HttpResultCellDelegate, so it behaves like HttpResultCell2 and differs only in its base class.
 * Its nested serializer writes and reads the result in the delegate's shared format and builds
 * this cell type when reading.
 */
package ws.alnodex.nodes.retrieval;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

import org.knime.core.data.DataCell;
import org.knime.core.data.StringValue;
import org.knime.core.data.blob.BinaryObjectDataValue;
import org.knime.core.data.container.BlobDataCell;

import ws.alnodex.retrieval.HttpResult;

/**
 * A KNIME table cell which represents a {@link ws.alnodex.retrieval.HttpResult}
 * 
 */
public class HttpResultBlobCell extends BlobDataCell implements HttpResultValue, StringValue, BinaryObjectDataValue {
	private static final long serialVersionUID = 1L;
	
	private final HttpResultCellDelegate delegate;

	/**
	 * Supplies only the cell constructor; the field order of the format lives in the abstract
	 * serializer.
	 */
	public static final class HttpResultBlobCellSerializer extends HttpResultCellDelegate.AbstractHttpResultCellSerializer<HttpResultBlobCell> {

		@Override
		protected HttpResultBlobCell createCell(HttpResult httpResult) {
			return new HttpResultBlobCell(httpResult);
		}
		
	}
	
	HttpResultBlobCell(HttpResult httpResult) {
		// A null result is rejected here, so the delegate can assume one is present.
		delegate = new HttpResultCellDelegate(Objects.requireNonNull(httpResult));
	}

	@Override
	public HttpResult getHttpResult() {
		return delegate.getHttpResult();
	}

	@Override
	public String toString() {
		return delegate.toString();
	}

	/**
	 * This is equal to any cell compatible with HttpResultValue whose result is equal, so a blob
	 * cell and a non-blob cell can compare equal.
	 */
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
