package ws.alnodex.extraction.feature;

/**
 * The document frequencies of terms in a corpus.
 */
public interface TermCorpus {

    /** @return The number of documents. */
    int getNumDocs();

    /** @return The number of documents that contain the term. */
    int getCount(String term);

    /** @return The smoothed inverse document frequency <code>ln((1 + N) / (1 + df)) + 1</code>. */
    default double getIdf(String term) {
        return Math.log((1.0 + getNumDocs()) / (1.0 + getCount(term))) + 1;
    }

}
