/*
 * Turns an HttpResult into a table cell. A null result becomes a missing cell, a result with fewer
 * than 8 KiB transferred becomes an HttpResultCell2, and any larger result becomes an
 * HttpResultBlobCell.
 */
package ws.alnodex.nodes.retrieval;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataType;
import org.knime.core.node.NodeLogger;

import ws.alnodex.retrieval.HttpResult;

public final class HttpResultCellFactory {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(HttpResultCellFactory.class);

    private static final long MIN_BLOB_SIZE = 8 * 1024;

    public static DataCell createCell(HttpResult httpResult) {
        if (httpResult == null) {
            LOGGER.debug("HttpResultCellFactory#createCell: MissingCell");
            return DataType.getMissingCell();
        }

        // Example: 8191 transferred bytes fall below 8 * 1024 = 8192 and give an HttpResultCell2,
        // while exactly 8192 takes the blob path.
        if (httpResult.getTransferedBytes() < MIN_BLOB_SIZE) {
            LOGGER.debug("HttpResultCellFactory#createCell: HttpResultCell2");
            return new HttpResultCell2(httpResult);
        }

        LOGGER.debug("HttpResultCellFactory#createCell: HttpResultBlobCell");
        return new HttpResultBlobCell(httpResult);
    }

    private HttpResultCellFactory() {
        // Nothing to do.
    }

}
