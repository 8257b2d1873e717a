package ws.alnodex.extraction.location.persistence.lucene;

import java.io.Closeable;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.IntPoint;
import org.apache.lucene.document.LatLonPoint;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.MultiBits;
import org.apache.lucene.index.StoredFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.util.Bits;

import ws.alnodex.extraction.location.Location;
import ws.alnodex.extraction.location.LocationSource;
import ws.alnodex.extraction.location.LocationType;
import ws.alnodex.helper.collection.MultiMap;
import ws.alnodex.helper.constants.Language;
import ws.alnodex.helper.geo.GeoCoordinate;
import ws.alnodex.helper.geo.ImmutableGeoCoordinate;

/**
 * A {@link LocationSource} over a Lucene index (opened read-only; close it after use). Each
 * location is one document with these fields:
 * <ul>
 * <li><code>id</code>: the id, as <code>IntPoint</code> (searched) and stored field (int);</li>
 * <li><code>primaryName</code>: stored field, the main name;</li>
 * <li><code>name</code>: <code>StringField</code>, not stored, once per name (the primary name and each
 * alternative name) in lower case; name lookups search it;</li>
 * <li><code>alternativeName</code>: stored field, once per alternative name, written <code>name</code>
 * or <code>name@xx</code> with the ISO 639-1 code of its language;</li>
 * <li><code>type</code>: stored field, the name of the {@link LocationType};</li>
 * <li><code>coordinate</code>: <code>LatLonPoint</code> (searched), with the stored fields
 * <code>latitude</code> and <code>longitude</code> (double); all three absent without coordinate;</li>
 * <li><code>population</code>: stored field (long), absent when unknown;</li>
 * <li><code>ancestorId</code>: stored field (int), once per enclosing place, outermost first.</li>
 * </ul>
 */
public final class LuceneLocationSource implements LocationSource, Closeable {

    private final Directory directory;
    private final DirectoryReader reader;
    private final IndexSearcher searcher;

    /**
     * @param directory The index; closed with this source.
     * @throws IOException When the index cannot be opened.
     */
    public LuceneLocationSource(Directory directory) throws IOException {
        this.directory = directory;
        this.reader = DirectoryReader.open(directory);
        this.searcher = new IndexSearcher(reader);
    }

    @Override
    public MultiMap<String, Location> getLocations(Collection<String> locationNames, Set<Language> languages) {
        MultiMap<String, Location> result = new MultiMap<>();
        for (String name : locationNames) {
            search(new TermQuery(new Term("name", name.toLowerCase()))).stream()
                    .filter(l -> l.hasName(name, languages)).forEach(l -> result.add(name, l));
        }
        return result;
    }

    @Override
    public List<Location> getLocations(GeoCoordinate coordinate, double distance) {
        List<Location> locations = search(LatLonPoint.newDistanceQuery("coordinate", coordinate.getLatitude(),
                coordinate.getLongitude(), distance * 1000));
        locations.sort(Comparator.comparingDouble(l -> l.getCoordinate().distance(coordinate)));
        return locations;
    }

    @Override
    public Location getLocation(int locationId) {
        List<Location> locations = search(IntPoint.newExactQuery("id", locationId));
        return locations.isEmpty() ? null : locations.get(0);
    }

    @Override
    public Iterator<Location> getLocations() {
        Bits liveDocs = MultiBits.getLiveDocs(reader);
        return new Iterator<Location>() {
            private int next = advance(0);

            private int advance(int from) {
                int doc = from;
                while (doc < reader.maxDoc() && liveDocs != null && !liveDocs.get(doc)) {
                    doc++;
                }
                return doc;
            }

            @Override
            public boolean hasNext() {
                return next < reader.maxDoc();
            }

            @Override
            public Location next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                Location location = read(next);
                next = advance(next + 1);
                return location;
            }
        };
    }

    @Override
    public int size() {
        return reader.numDocs();
    }

    private List<Location> search(Query query) {
        List<Location> locations = new ArrayList<>();
        try {
            for (ScoreDoc hit : searcher.search(query, Math.max(1, reader.maxDoc())).scoreDocs) {
                locations.add(read(hit.doc));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return locations;
    }

    private Location read(int docId) {
        Document document;
        try {
            StoredFields storedFields = reader.storedFields();
            document = storedFields.document(docId);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        List<Location.AlternativeName> alternativeNames = new ArrayList<>();
        for (String alternative : document.getValues("alternativeName")) {
            int at = alternative.lastIndexOf('@');
            Language language = at > 0 ? Language.getByIso6391(alternative.substring(at + 1)) : null;
            alternativeNames.add(new Location.AlternativeName(language != null ? alternative.substring(0, at)
                    : alternative, language));
        }
        IndexableField latitude = document.getField("latitude");
        IndexableField longitude = document.getField("longitude");
        GeoCoordinate coordinate = latitude != null && longitude != null ? new ImmutableGeoCoordinate(
                latitude.numericValue().doubleValue(), longitude.numericValue().doubleValue()) : null;
        IndexableField population = document.getField("population");
        List<Integer> ancestorIds = new ArrayList<>();
        for (IndexableField ancestor : document.getFields("ancestorId")) {
            ancestorIds.add(ancestor.numericValue().intValue());
        }
        return new Location(document.getField("id").numericValue().intValue(), document.get("primaryName"),
                alternativeNames, LocationType.valueOf(document.get("type")), coordinate,
                population != null ? population.numericValue().longValue() : null, ancestorIds);
    }

    @Override
    public void close() throws IOException {
        reader.close();
        directory.close();
    }

    @Override
    public String toString() {
        return "LuceneLocationSource " + directory;
    }

}
