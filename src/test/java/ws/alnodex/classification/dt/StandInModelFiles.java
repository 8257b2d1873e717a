package ws.alnodex.classification.dt;

import static ws.alnodex.classification.dt.QuickDtModel.leaf;
import static ws.alnodex.classification.dt.QuickDtModel.split;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Path;
import java.util.zip.GZIPOutputStream;

import ws.alnodex.extraction.location.disambiguation.FeatureBasedDisambiguation;
import ws.alnodex.extraction.location.scope.FeatureBasedScopeDetector;

/**
 * Writes the two stand-in model files of src/main/resources/resources (README): small hand-set
 * trees, not trained ones. Run with the directory to write to as argument.
 */
public final class StandInModelFiles {

    private StandInModelFiles() {
    }

    /** The location disambiguation tree: a candidate tied to other names, else the most populous. */
    static QuickDtModel disambiguation() {
        return split(FeatureBasedDisambiguation.RELATED, 0.5,
                split(FeatureBasedDisambiguation.POPULATION_RANK, 0.5,
                        split(FeatureBasedDisambiguation.POPULATION, 5,
                                split(FeatureBasedDisambiguation.AMBIGUITY, 1.5, leaf(0.7),
                                        split(FeatureBasedDisambiguation.PRIMARY_NAME, 0.5, leaf(0.35), leaf(0.5))),
                                leaf(0.85)),
                        leaf(0.1)),
                split(FeatureBasedDisambiguation.POPULATION_RANK, 0.5, leaf(0.95), leaf(0.9)));
    }

    /** The scope tree: the most frequent place, else one enclosing the others, else an early one. */
    static QuickDtModel scope() {
        return split(FeatureBasedScopeDetector.FREQUENCY, 0.34,
                split(FeatureBasedScopeDetector.DESCENDANTS, 0.5,
                        split(FeatureBasedScopeDetector.FIRST_POSITION, 0.2, leaf(0.5), leaf(0.3)), leaf(0.7)),
                split(FeatureBasedScopeDetector.CITY, 0.5, leaf(0.8), leaf(0.9)));
    }

    public static void main(String[] args) throws IOException {
        write(disambiguation(), Path.of(args[0], "ld-all-training-10t.ser.gz"));
        write(scope(), Path.of(args[0], "sd-wikipedia-2014-training-10t.ser.gz"));
    }

    private static void write(QuickDtModel model, Path file) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(new GZIPOutputStream(new FileOutputStream(file.toFile())))) {
            out.writeObject(model);
        }
    }

}
