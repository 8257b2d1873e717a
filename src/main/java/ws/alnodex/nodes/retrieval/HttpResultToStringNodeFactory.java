package ws.alnodex.nodes.retrieval;

/**
 * @deprecated Use {@link HttpResultDataExtractorNodeFactory} instead.
 */
@Deprecated
public class HttpResultToStringNodeFactory extends HttpResultDataExtractorNodeFactory {
    // Deprecated class, just extends the not deprecated one.
}
