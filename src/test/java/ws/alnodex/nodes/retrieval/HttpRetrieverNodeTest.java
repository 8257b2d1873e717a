/*
 * Exercises the HTTP retriever nodes against a local TestHttpServer that each test instance opens
 * and the AfterEach hook closes. Because execute stops at the licence check, the first test calls
 * the private steps of version 2 in the order execute needs them: read the input cookie table into
 * a ThreadSafeCookieStore, build the column rearranger around that store, then write the store
 * back out as a cookie table. Version 1 is driven through configure and its own rearranger. The
 * last test builds the cell factory by hand to check the fail-on-error-status setting.
 */
package ws.alnodex.nodes.retrieval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ws.alnodex.nodes.testing.HttpTesting.connected;
import static ws.alnodex.nodes.testing.Internals.call;
import static ws.alnodex.nodes.testing.NodeTesting.column;
import static ws.alnodex.nodes.testing.NodeTesting.rearrange;
import static ws.alnodex.nodes.testing.NodeTesting.run;
import static ws.alnodex.nodes.testing.NodeTesting.table;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.port.PortObjectSpec;

import ws.alnodex.nodes.testing.TestHttpServer;
import ws.alnodex.retrieval.CookieStore;
import ws.alnodex.retrieval.HttpResult;

class HttpRetrieverNodeTest {

    /**
     * JUnit creates a fresh instance for each test method by default, so each test gets its own
     * server and its own request list; the empty constructor only declares the checked exception
     * this initializer may throw.
     */
    private final TestHttpServer server = new TestHttpServer();

    HttpRetrieverNodeTest() throws Exception {
    }

    @AfterEach
    void stop() {
        server.close();
    }

    /**
     * Throws ClassCastException on a missing cell, so call it only for rows whose retrieval
     * succeeded.
     */
    private static HttpResult result(DataCell cell) {
        return ((HttpResultValue) cell).getHttpResult();
    }

    /** What execute does after the licence check: cookies in, requests, cookies out. */
    @Test
    void retrievesWithHeadersAndCookiesBehindTheLicenceCheck() throws Exception {
        // The four rows cover a page sent with a custom header value, a two-hop redirect, a large
        // body and a port where nothing listens; the trailing commas leave X-Custom empty on the
        // last three rows.
        BufferedDataTable urls = table("url,X-Custom", server.url("/page?q=1") + ",hello", server.url("/redirect/2") + ",",
                server.url("/big") + ",", "http://127.0.0.1:1/closed,");
        BufferedDataTable cookies = table("Domain,Path,Name,Value", "127.0.0.1,/,in,1");
        HttpRetrieverNodeModel2 model = connected("HttpRetrieverNodeFactory2", Map.of("urlColumn", "url",
                "statusCodeColumn", "true", "headerColumns/included_names", "X-Custom"), urls.getDataTableSpec(), cookies.getDataTableSpec());
        // Execute refuses before any request is made, so the steps below reach the model's private
        // methods directly.
        assertThrows(InvalidSettingsException.class, () -> run(model, urls, cookies));

        // The store is filled first because the rearranger takes it as an argument, and its cookie
        // must go out with the requests.
        CookieStore store = (CookieStore) call(model, "readCookieStore", cookies, new ThreadSafeCookieStore());
        BufferedDataTable out = rearrange(urls, (ColumnRearranger) call(model, "createColumnRearranger", urls.getDataTableSpec(), store));
        List<DataCell> results = column(out, "Result");
        HttpResult page = result(results.get(0));
        assertEquals("GET /page", page.getStringContent());
        assertEquals(200, page.getStatusCode());
        assertEquals("text/plain; charset=UTF-8", page.getHeaderString("content-type"));
        TestHttpServer.Request request = server.requests.stream().filter(r -> r.path().equals("/page")).findFirst().get();
        assertEquals("hello", request.headers().getFirst("X-Custom"));
        // The cookie read from the input table reaches the server on the request.
        assertEquals("in=1", request.headers().getFirst("Cookie"));
        assertTrue(request.headers().getFirst("User-Agent").startsWith("Mozilla/5.0"));

        HttpResult redirected = result(results.get(1));
        // Following /redirect/2 ends at /redirect/0, and getLocations lists the two hops after the
        // requested URL.
        assertEquals("GET /redirect/0", redirected.getStringContent());
        assertEquals(List.of(server.url("/redirect/1"), server.url("/redirect/0")), redirected.getLocations());
        // The large body comes back as an HttpResultBlobCell that still holds all 20000 bytes.
        assertInstanceOf(HttpResultBlobCell.class, results.get(2));
        assertEquals(20000, result(results.get(2)).getContent().length);
        // The unreachable URL yields a missing cell and a warning instead of failing the whole
        // table.
        assertTrue(results.get(3).isMissing());
        assertEquals(200, ((org.knime.core.data.IntValue) column(out, "HTTP Status Code").get(0)).getIntValue());
        assertTrue(model.getWarningMessage().contains("Error retrieving http://127.0.0.1:1/closed"));

        // The output holds the input cookie plus those the server set while answering /page and
        // /redirect/0; rows are compared as an unordered set of Domain|Path|Name|Value strings.
        BufferedDataTable cookiesOut = (BufferedDataTable) call(model, "createCookiesTable", new ExecutionContext(), store);
        Set<String> cookieRows = new HashSet<>();
        for (DataRow row : cookiesOut) {
            cookieRows.add(row.getCell(0) + "|" + row.getCell(1) + "|" + row.getCell(2) + "|" + row.getCell(3));
        }
        assertEquals(Set.of("127.0.0.1|/|in|1", "127.0.0.1|/|seen-page|yes", "127.0.0.1|/|seen-0|yes"), cookieRows);
    }

    /** Version 1 through its cell factory: no input column is sent as a header, the size limit cuts the content. */
    @Test
    void version1SendsNoHeadersAndLimitsTheSizeBehindTheLicenceCheck() throws Exception {
        // The note column would show up as a Note header if version 1 forwarded input columns as
        // headers.
        BufferedDataTable urls = table("url,note", server.url("/big") + ",hi");
        HttpRetrieverNodeModel model = connected("HttpRetrieverNodeFactory",
                Map.of("urlColumn", "url", "enableMaximumFileSize", "true", "maximumFileSize", "1"), urls.getDataTableSpec());
        // Configure keeps the input columns and appends a single Result column.
        DataTableSpec spec = (DataTableSpec) model.hostConfigure(new PortObjectSpec[] {urls.getDataTableSpec()})[0];
        assertEquals(List.of("url", "note", "Result"), List.of(spec.getColumnNames()));
        assertThrows(InvalidSettingsException.class, () -> run(model, urls));
        BufferedDataTable out = rearrange(urls, (ColumnRearranger) call(model, "createColumnRearranger", urls.getDataTableSpec()));
        // A maximumFileSize of 1 cuts the 20000-byte body to 1024 bytes, so the limit is counted
        // in units of 1024 bytes.
        assertEquals(1024, result(column(out, "Result").get(0)).getContent().length);
        assertFalse(server.requests.get(0).headers().containsKey("Note"));
    }

    @Test
    void failsOnErrorStatusWhenAskedTo() throws Exception {
        BufferedDataTable urls = table("url", server.url("/missing"));
        HttpRetrieverNodeSettings settings = new HttpRetrieverNodeSettings();
        settings.urlColumnName.setStringValue("url");
        settings.failOnNonSuccessStatusCode.setBooleanValue(true);
        settings.configHeaderFilter(urls.getDataTableSpec());
        ColumnRearranger rearranger = new ColumnRearranger(urls.getDataTableSpec());
        // The factory gets null where version 2 passes a cookie store; the 404 only surfaces when
        // the rearranger runs, as an IllegalStateException that names the status.
        rearranger.append(new HttpRetrieverCellFactory(urls.getDataTableSpec(), null, settings));
        Exception e = assertThrows(IllegalStateException.class, () -> rearrange(urls, rearranger));
        assertTrue(e.getMessage().contains("HTTP status 404"), e.getMessage());
    }

}
