/*
 * Holds one HttpResult and implements the value methods that HttpResultCell2 and
 * HttpResultBlobCell forward to, and also provides the serializer base that both of them extend.
 * serialize and deserializeHttpResult must keep the same field order: the URL, the content length
 * and bytes, the header count with each key and its values, the status code, the transferred byte
 * count and then the locations list. Subclasses supply only createCell, so both cell types share
 * one stored format.
 */
package ws.alnodex.nodes.retrieval;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataCellDataInput;
import org.knime.core.data.DataCellDataOutput;
import org.knime.core.data.DataCellSerializer;
import org.knime.core.data.StringValue;
import org.knime.core.data.blob.BinaryObjectDataValue;

import ws.alnodex.retrieval.HttpResult;

final class HttpResultCellDelegate implements HttpResultValue, StringValue, BinaryObjectDataValue {

	abstract static class AbstractHttpResultCellSerializer<C extends DataCell & HttpResultValue> implements DataCellSerializer<C> {

		@Override
		public final void serialize(C cell, DataCellDataOutput output) throws IOException {
			HttpResult httpResult = cell.getHttpResult();

			// As DataOutput defines, writeUTF throws for a string whose modified UTF-8 form is
			// longer than 65535 bytes.
			output.writeUTF(httpResult.getUrl());

			// The length is written before the bytes so the reader can size its array; for
			// example, 3 content bytes give the int 3 followed by those 3 bytes.
			output.writeInt(httpResult.getContent().length);
			output.write(httpResult.getContent());

			Map<String, List<String>> headers = httpResult.getHeaders();
			// Each header is written as its key, its value count and then the values, so one key
			// with two values writes 1, key, 2, value, value.
			output.writeInt(headers.size());
			for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
				output.writeUTF(entry.getKey());
				output.writeInt(entry.getValue().size());
				for (String headerValue : entry.getValue()) {
					output.writeUTF(headerValue);
				}
			}

			output.writeInt(httpResult.getStatusCode());
			output.writeLong(httpResult.getTransferedBytes());

			// Because this list comes last, the reader can treat it as optional, as
			// deserializeHttpResult does.
			List<String> locations = httpResult.getLocations();
			output.writeInt(locations.size());
			for (String location : locations) {
				output.writeUTF(location);
			}
		}

		@Override
		public final C deserialize(DataCellDataInput input) throws IOException {
			HttpResult httpResult = deserializeHttpResult(input);
			return createCell(httpResult);
		}

		/**
		 * Builds the concrete cell from a result that deserialize has read; this is the only part
		 * a subclass supplies.
		 */
		protected abstract C createCell(HttpResult httpResult);

		private static HttpResult deserializeHttpResult(DataCellDataInput input) throws IOException {
			String url = input.readUTF();

			int contentLength = input.readInt();
			// The array is sized from the stored length, so the length must be read before the
			// bytes.
			byte[] content = new byte[contentLength];
			input.readFully(content);

			// A LinkedHashMap keeps the headers in the order they were written.
			Map<String, List<String>> headers = new LinkedHashMap<>();
			int numHeaderEntries = input.readInt();
			for (int headerEntryIdx = 0; headerEntryIdx < numHeaderEntries; headerEntryIdx++) {
				String headerKey = input.readUTF();
				int numHeaderValues = input.readInt();
				List<String> headerValues = new ArrayList<>();
				for (int headerValueIdx = 0; headerValueIdx < numHeaderValues; headerValueIdx++) {
					String headerValue = input.readUTF();
					headerValues.add(headerValue);
				}
				headers.put(headerKey, headerValues);
			}

			int statusCode = input.readInt();
			long transferedBytes = input.readLong();

			List<String> locations = new ArrayList<>();
			// Entries read before a failure are kept, so a list that is cut short yields a shorter
			// list rather than none.
			try {
				int numLocationEntries = input.readInt();
				for (int locationEntryIdx = 0; locationEntryIdx < numLocationEntries; locationEntryIdx++) {
					locations.add(input.readUTF());
				}
			} catch (IOException e) {
				// a missing or incomplete locations list is tolerated
			}

			return new HttpResult(url, content, headers, statusCode, transferedBytes, locations);
		}
	}

	private final HttpResult httpResult;

	HttpResultCellDelegate(HttpResult httpResult) {
		this.httpResult = httpResult;
	}

	/**
	 * Comparison is by wrapped result, so any cell compatible with HttpResultValue can be equal,
	 * whatever its class.
	 */
	public boolean equalsDataCell(DataCell dc) {
		if (dc == null || !dc.getType().isCompatible(HttpResultValue.class)) {
			return false;
		}
		return ((HttpResultValue) dc).getHttpResult().equals(httpResult);
	}

	@Override
	public HttpResult getHttpResult() {
		return httpResult;
	}

	@Override
	public String getStringValue() {
		// Null content gives null instead of being decoded.
		return httpResult.getContent() != null ? httpResult.getStringContent() : null;
	}

	@Override
	public long length() {
		return httpResult.getContent().length;
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return new ByteArrayInputStream(httpResult.getContent());
	}

	@Override
	public String toString() {
		// This returns the content text rather than a summary, so a large response produces a
		// large string.
		return httpResult.getStringContent();
	}

	@Override
	public int hashCode() {
		// Consistent with equalsDataCell, which also looks only at the wrapped result.
		return httpResult.hashCode();
	}

}
