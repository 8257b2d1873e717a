package ws.alnodex.extraction.feature;

import ws.alnodex.helper.collection.Bag;

/**
 * A {@link TermCorpus} of given document frequencies.
 */
public class MapTermCorpus implements TermCorpus {

    private final Bag<String> counts;
    private final int numDocs;

    /**
     * @param counts For each term, the number of documents that contain it.
     * @param numDocs The number of documents.
     */
    public MapTermCorpus(Bag<String> counts, int numDocs) {
        this.counts = counts;
        this.numDocs = numDocs;
    }

    @Override
    public int getNumDocs() {
        return numDocs;
    }

    @Override
    public int getCount(String term) {
        return counts.count(term);
    }

}
