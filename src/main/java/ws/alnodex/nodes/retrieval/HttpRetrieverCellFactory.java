/*
 * Turns each input row into one HTTP request and appends either one result cell or a result cell
 * plus an integer status code. The constructor reads the node settings once, resolves column
 * indices against the input spec, validates them, and configures a single retriever that every row
 * then uses. getCells builds and sends one request per row, possibly on several threads, and
 * collects non-fatal problems in a shared warning list. afterProcessing runs once the rows are
 * done: it closes the retriever factory and condenses the warnings into one message passed to an
 * overridable hook.
 */
package ws.alnodex.nodes.retrieval;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.StringValue;
import org.knime.core.data.blob.BinaryObjectDataValue;
import org.knime.core.data.container.AbstractCellFactory;
import org.knime.core.data.def.IntCell;
import org.knime.core.node.NodeLogger;
import org.knime.core.node.util.filter.NameFilterConfiguration;

import ws.alnodex.helper.constants.SizeUnit;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;
import ws.alnodex.retrieval.CookieStore;
import ws.alnodex.retrieval.HttpException;
import ws.alnodex.retrieval.HttpMethod;
import ws.alnodex.retrieval.HttpRequest2Builder;
import ws.alnodex.retrieval.HttpResult;
import ws.alnodex.retrieval.HttpRetriever;
import ws.alnodex.retrieval.HttpRetrieverFactory;
import ws.alnodex.retrieval.ImmutableProxy;
import ws.alnodex.retrieval.InputStreamHttpEntity;
import ws.alnodex.retrieval.Proxy;
import ws.alnodex.retrieval.StringHttpEntity;

class HttpRetrieverCellFactory extends AbstractCellFactory {

	static final NodeLogger logger = NodeLogger.getLogger(HttpRetrieverCellFactory.class);

	/**
	 * Caps how many warning lines reach the final message. With 8 warnings, the 5 smallest after
	 * sorting are shown, followed by "+ 3 more".
	 */
	private static final int MAX_WARNING_MESSAGES = 5;

	private final HttpRetrieverFactory retrieverFactory;
	/**
	 * One instance serves all rows, including getCells calls that run in parallel.
	 */
	private final HttpRetriever httpRetriever;
	private final int inputColumnIndex;
	private final boolean addStatusCode;
	/**
	 * Holds -1 when no method column was found. getCells then sends GET for every row.
	 */
	private final int inputMethodColumnIndex;
	/**
	 * Holds -1 when no entity column was found, and requests are then sent without a body.
	 */
	private final int inputEntityColumnIndex;
	private final String contentType;
	/**
	 * Runs parallel to includedHeaderIdxs: the name at position i is used as the header key for
	 * the column at index i.
	 */
	private final String[] includedHeaderCols;
	private final int[] includedHeaderIdxs;
	private final boolean failOnNonSuccessHttpStatusCode;
	private final boolean failOnNetworkError;

	/**
	 * Copy-on-write so that getCells calls running on worker threads can add entries concurrently
	 * without locking.
	 */
	private final List<String> warnings = new CopyOnWriteArrayList<>();

	HttpRetrieverCellFactory(DataTableSpec inSpec, CookieStore cookieStore, HttpRetrieverNodeSettings settings) {
		// The output spec depends only on the status-code flag, so it matches what configure
		// predicts through the same createSpec.
		super(createSpec(settings.addStatusCode.getBooleanValue()));

		if (inSpec == null) {
			throw new NullPointerException("inSpec was null");
		}

		// determine used columns
		int inputColumnIndex = inSpec.findColumnIndex(settings.urlColumnName.getStringValue());
		int inputMethodColumnIndex = inSpec.findColumnIndex(settings.methodColumnName.getStringValue());
		int inputEntityColumnIndex = inSpec.findColumnIndex(settings.entityColumnName.getStringValue());

		// determine headers
		NameFilterConfiguration.FilterResult headerFilterResult = settings.headerColumns.applyTo(inSpec);
		String[] includedHeaderCols = headerFilterResult.getIncludes();
		logger.debug("Adding header columns: " + Arrays.toString(includedHeaderCols));

	    // validate stuff
		if (inputColumnIndex < 0) {
			// Only the URL column is mandatory; a missing method or entity column falls back
			// later.
			throw new IllegalArgumentException("inputColumnIndex must be greater/equal zero");
		}
		String contentType = settings.entityContentType.getStringValue();
		// A content type is required only when an entity column exists, because it is passed to
		// both entity types.
		if (inputEntityColumnIndex >= 0 && contentType == null) {
			throw new IllegalArgumentException("inputEntityColumnIndex was greater/equal zero, but contentType was null");
		}
		int connectionTimeout = settings.connectionTimeout.getIntValue();
		if (connectionTimeout < 0) {
			throw new IllegalArgumentException("connectionTimeout must be greater/equal zero");
		}
		int socketTimeout = settings.socketTimeout.getIntValue();
		if (socketTimeout < 0) {
			throw new IllegalArgumentException("socketTimeout must be greater/equal zero");
		}
		String userAgent = settings.userAgent.getStringValue();
		if (userAgent == null) {
			throw new NullPointerException("userAgent must not be null");
		}

		this.inputColumnIndex = inputColumnIndex;
		this.addStatusCode = settings.addStatusCode.getBooleanValue();

		// set up HTTP retriever
		retrieverFactory = new HttpRetrieverFactory(settings.acceptAllCerts.getBooleanValue());
		HttpRetriever httpRetriever = retrieverFactory.create();
		httpRetriever.setNumRetries(settings.numRetries.getIntValue());
		httpRetriever.setConnectionTimeout(connectionTimeout);
		httpRetriever.setSocketTimeout(socketTimeout);
		httpRetriever.setUserAgent(userAgent);
		if (settings.useCustomProxy.getBooleanValue()) {
			String proxyHost = settings.proxyHost.getStringValue();
			int proxyPort = settings.proxyPort.getIntValue();
			String proxyUsername = settings.proxyUsername.getStringValue();
			String proxyPassword = settings.proxyPassword.getStringValue();
			// Each lookup builds a new ImmutableProxy from the values captured here, so the same
			// proxy is used for every URL.
			httpRetriever.setProxyProvider(new DefaultProxyProvider() {
				@Override
				public Proxy getProxy(String url) throws HttpException {
					return new ImmutableProxy(proxyHost, proxyPort, proxyUsername, proxyPassword);
				}
			});
		} else {
			httpRetriever.setProxyProvider(EclipseProxyProvider.INSTANCE);
		}
		// -1 means no limit. With the limit enabled and maxSize 512, 512 kilobytes is converted to
		// bytes through SizeUnit before it is set.
		int sizeLimit = settings.sizeLimit.getBooleanValue() ? settings.maxSize.getIntValue() : -1;
		if (sizeLimit != -1) {
			long maxFileSizeBytes = SizeUnit.KILOBYTES.toBytes(sizeLimit);
			httpRetriever.setMaxFileSize(maxFileSizeBytes);
		}
		// The cookie store is optional; the first node version passes null, and no store is set in
		// that case.
		if (cookieStore != null) {
			httpRetriever.setCookieStore(cookieStore);
		}
		this.httpRetriever = httpRetriever;

		this.inputMethodColumnIndex = inputMethodColumnIndex;
		this.inputEntityColumnIndex = inputEntityColumnIndex;
		this.contentType = contentType;
		// A null include list becomes an empty array, so the header loop in getCells does nothing.
		this.includedHeaderCols = includedHeaderCols != null ? includedHeaderCols : new String[0];
		this.includedHeaderIdxs = AlnodexKnimeHelper.findColumnIndices(inSpec, this.includedHeaderCols);
		this.failOnNonSuccessHttpStatusCode = settings.failOnNonSuccessStatusCode.getBooleanValue();
		this.failOnNetworkError = settings.failOnNetworkError.getBooleanValue();

		// Allows getCells to run on up to 10 workers with a queue of 50 rows, which is why shared
		// state here is limited to the retriever and the concurrent warning list.
		setParallelProcessing(true, 10, 50);
	}

	/**
	 * Static so that configure can derive the output columns without building a retriever.
	 * "Result" comes first and the optional status code second, matching indices 0 and 1 in
	 * getCells.
	 */
	static DataColumnSpec[] createSpec(boolean addStatusCode) {
		List<DataColumnSpec> specs = new ArrayList<>();
		specs.add(new DataColumnSpecCreator("Result", HttpResultCell2.TYPE).createSpec());
		if (addStatusCode) {
			specs.add(new DataColumnSpecCreator("HTTP Status Code", IntCell.TYPE).createSpec());
		}
		return specs.toArray(new DataColumnSpec[0]);
	}

	@Override
	public DataCell[] getCells(DataRow row) {
		// Every early return hands back this array still filled with missing cells, so a bad row
		// produces missing values instead of failing the node.
		DataCell[] result = new DataCell[addStatusCode ? 2 : 1];
		Arrays.fill(result, DataType.getMissingCell());
		DataCell urlCell = row.getCell(inputColumnIndex);
		if (urlCell.isMissing()) { // use missing cell
			return result;
		}
		String url = AlnodexKnimeHelper.getString(urlCell);

		// trim whitespace
		if (!url.trim().equals(url)) {
			String msg = String.format("%s: Trimmed whitespace at URL beginning/end: '%s'", row.getKey(), url);
			warnings.add(msg);
			logger.warn(msg);
			url = url.trim();
		}

		HttpMethod method = HttpMethod.GET;
		if (inputMethodColumnIndex != -1) {
			DataCell methodCell = row.getCell(inputMethodColumnIndex);
			// An absent or empty method skips the request entirely and leaves the row's output
			// missing.
			if (methodCell.isMissing() || methodCell.toString().isEmpty()) {
				String message = String.format("%s: HTTP method is missing", row.getKey());
				logger.warn(message);
				warnings.add(message);
				return result;
			}
			String methodString = AlnodexKnimeHelper.getString(methodCell);
			try {
				// Upper-casing makes "post" match POST. A name with no enum constant, such as
				// "FETCH", throws and is turned into a warning.
				method = HttpMethod.valueOf(methodString.toUpperCase());
			} catch (IllegalArgumentException e) {
				String msg = String.format("%s: Unsupported HTTP method: %s", row.getKey(), methodString.toUpperCase());
				logger.warn(msg);
				warnings.add(msg);
				return result;
			}
		} else {
			logger.debug("Assuming default GET method for all requests.");
		}

		HttpRequest2Builder builder = new HttpRequest2Builder(method, url);

		// optional entity
		if (inputEntityColumnIndex != -1) {
			DataCell entityCell = row.getCell(inputEntityColumnIndex);
			if (!entityCell.isMissing()) {
				if (entityCell instanceof BinaryObjectDataValue) {
					BinaryObjectDataValue binaryValue = (BinaryObjectDataValue) entityCell;
					try {
						builder.setEntity(new InputStreamHttpEntity(binaryValue.openInputStream(), binaryValue.length(), contentType));
					} catch (IOException e) {
						throw new IllegalStateException("Could not open input stream for entity input in row " + row.getKey(), e);
					}
				} else if (entityCell instanceof StringValue) {
					StringValue stringValue = (StringValue) entityCell;
					builder.setEntity(new StringHttpEntity(stringValue.getStringValue(), contentType));
				} else {
					throw new IllegalArgumentException("Unsupported entity type: " + entityCell.getClass().getName());
				}
			}
		}

		// write headers
		for (int i = 0; i < includedHeaderIdxs.length; i++) {
			int colIdx = includedHeaderIdxs[i];
			DataCell cell = row.getCell(colIdx);
			if (!cell.isMissing()) {
				String key = includedHeaderCols[i];
				String value = ((StringValue) cell).getStringValue();
				builder.addHeader(key, value);
			}
		}

		// fetch and write data
		try {
			HttpResult httpResult = httpRetriever.execute(builder.create());
			// With the fail flag off, an error status still yields a normal result cell and status
			// code. With it on, the exception stops the node.
			if (httpResult.errorStatus() && failOnNonSuccessHttpStatusCode) {
				throw new IllegalStateException("Encountered HTTP status " + httpResult.getStatusCode() + " in row " + row.getKey());
			}
			result[0] = HttpResultCellFactory.createCell(httpResult);
			if (addStatusCode) {
				result[1] = new IntCell(httpResult.getStatusCode());
			}
		} catch (HttpException e) {
			String msg = String.format("%s: Error retrieving %s: %s", row.getKey(), url, e.getMessage());
			if (failOnNetworkError) {
				throw new IllegalStateException(msg, e);
			} else {
				logger.warn(msg, e);
				warnings.add(msg);
			}
		}

		return result;
	}

	/**
	 * Closing the factory after all rows are processed releases what the shared retriever uses, so
	 * no request may run afterwards.
	 */
	@Override
	public final void afterProcessing() {
		retrieverFactory.close();

		if (!warnings.isEmpty()) {
			// Sorting makes the message independent of the order in which parallel workers added
			// their warnings.
			String message = warnings.stream().sorted().limit(MAX_WARNING_MESSAGES).collect(Collectors.joining("\n"));
			if (warnings.size() > MAX_WARNING_MESSAGES) {
				message += String.format("\n+ %s more", warnings.size() - MAX_WARNING_MESSAGES);
			}
			setWarningMessageAfterProcessing(message);
		}
	}

	/** Hook for subclasses to set the warning message after processing; does nothing by default. */
	public void setWarningMessageAfterProcessing(String message) {
	}

}
