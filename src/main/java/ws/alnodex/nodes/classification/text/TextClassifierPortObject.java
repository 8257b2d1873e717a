/*
 * Carries a trained DictionaryModel between nodes together with its TextClassifierPortObjectSpec,
 * and summarizes the model's size for display. The nested Serializer stores the model as a single
 * Java-serialized ZIP entry named textClassifier.ser. On load it checks that name, deserializes
 * the model and pairs it with the spec the framework supplies.
 */
package ws.alnodex.nodes.classification.text;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.zip.ZipEntry;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortObjectZipInputStream;
import org.knime.core.node.port.PortObjectZipOutputStream;
import org.knime.core.node.port.PortType;
import org.knime.core.node.port.PortTypeRegistry;

import ws.alnodex.classification.text.DictionaryModel;

/**
 * <p>
 * Implementation of TextClassifier Node
 * </p>
 * 
 */
@Deprecated
public class TextClassifierPortObject extends AbstractTextClassifierPortObject {

    private final DictionaryModel model;

    public TextClassifierPortObject(TextClassifierPortObjectSpec spec, DictionaryModel model) {
        super(spec);
        this.model = model;
    }

    @Override
    public String getSummary() {
        // The US locale gives comma grouping on any platform; e.g. 12345 terms, 3 categories and
        // 40000 entries read "Dictionary: 12,345 terms, 3 categories, 40,000 entries".
        NumberFormat format = NumberFormat.getNumberInstance(Locale.US);
        return String.format("Dictionary: %s terms, %s categories, %s entries", //
                format.format(model.getNumUniqTerms()), //
                format.format(model.getNumCategories()), //
                format.format(model.getNumEntries()));
    }

    @Override
    public DictionaryModel getModel() {
        return model;
    }

    /**
     * Resolved from the framework's port type registry by this class.
     */
    public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(TextClassifierPortObject.class);

    private static final String FILE_NAME = "textClassifier.ser";

    public static class Serializer extends PortObject.PortObjectSerializer<TextClassifierPortObject> {

        @Override
        public void savePortObject(TextClassifierPortObject portObject, PortObjectZipOutputStream out, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
            out.putNextEntry(new ZipEntry(FILE_NAME));
            ObjectOutput objectOutput = new ObjectOutputStream(out);
            objectOutput.writeObject(portObject.getModel());
            // Closing flushes the object stream's buffered data into the ZIP entry.
            objectOutput.close();
        }

        @Override
        public TextClassifierPortObject loadPortObject(PortObjectZipInputStream in, PortObjectSpec spec, ExecutionMonitor exec)
                throws IOException, CanceledExecutionException {
            String name = in.getNextEntry().getName();
            // A first entry with any other name was not written by savePortObject, so reading it
            // as a model is refused.
            if (!FILE_NAME.equals(name)) {
                throw new IOException("ZIP entry has unexpected name: " + name + ", expected " + FILE_NAME);
            }
            ObjectInput objectInput = new ObjectInputStream(in);
            try {
                DictionaryModel model = (DictionaryModel) objectInput.readObject();
                // The spec passed in must be a TextClassifierPortObjectSpec, otherwise the cast
                // throws ClassCastException.
                return new TextClassifierPortObject((TextClassifierPortObjectSpec) spec, model);
            } catch (ClassNotFoundException e) {
                // A model class that cannot be resolved on load is reported as an IOException,
                // without the original exception attached.
                throw new IOException("Could not deserialize the class, as it does not exist");
            }
        }

    }
}
