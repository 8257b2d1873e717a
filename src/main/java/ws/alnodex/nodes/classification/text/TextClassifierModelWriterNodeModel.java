/*
 * Writes the dictionary model from the single input port to the file chosen in the dialog, as a
 * Java-serialized object compressed with GZIP. execute sends the DictionaryModel through
 * ObjectOutputStream, then GZIPOutputStream, then a private counting stream, then the file.
 * Progress therefore counts compressed bytes as they reach the file, and each write also checks
 * for cancellation. The output path is the only setting, and the node has no outputs and no
 * internal state.
 */
package ws.alnodex.nodes.classification.text;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeProgressMonitor;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelString;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

import ws.alnodex.classification.text.DictionaryModel;
import ws.alnodex.nodes.AlnodexPluginActivator;

/**
 * <p>
 * Implementation of TextClassifierModelWriter Node
 * </p>
 *
 */
public class TextClassifierModelWriterNodeModel extends NodeModel {

    static final String TEXT_CLASSIFIER_MODEL_FILE_EXTENSION = ".alnodexDictionaryModel";

    static final String CFGKEY_OUTPUT_FILE = "outputFile";

    /**
     * Built by the dialog class's static factory, so the model and the dialog component handle a
     * setting with the same key and default.
     */
    private final SettingsModelString settingOutputFile = TextClassifierModelWriterNodeDialog.createSettingsFilePath();

    /**
     * Instantiates new node model with 1 input and 0 output ports.
     */
    protected TextClassifierModelWriterNodeModel() {
        super(new PortType[]{ITextClassifierPortObject.TYPE}, new PortType[]{});
    }

    @Override
    protected PortObject[] execute(final PortObject[] inData, final ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        ITextClassifierPortObject portObject = (ITextClassifierPortObject) inData[0];
        DictionaryModel dictionaryModel = portObject.getModel();
        // Leaving the try block closes the outer stream, which writes the GZIP trailer and then
        // closes the file through ProgressOutputStream.close; without that close the archive would
        // be incomplete.
        try (ObjectOutputStream modelOutputStream = new ObjectOutputStream(new GZIPOutputStream(new ProgressOutputStream(new FileOutputStream(settingOutputFile.getStringValue()), exec.getProgressMonitor())))) {
            modelOutputStream.writeObject(dictionaryModel);
        }
        return new PortObject[]{};
    }

    /**
     * Pass-through stream that counts bytes and turns a user cancel into an IOException, which
     * aborts serialization and propagates out of execute.
     */
    private static final class ProgressOutputStream extends OutputStream {
        private final OutputStream out;
        private final NodeProgressMonitor monitor;
        private long progress, lastUpdate;

        ProgressOutputStream(OutputStream out, NodeProgressMonitor monitor) {
            this.out = out;
            this.monitor = monitor;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            progress(1);
        }

        /**
         * Overridden so block writes reach the file in one call and count len bytes at once,
         * rather than running the default per-byte loop through write(int).
         */
        @Override
        public void write(byte b[], int off, int len) throws IOException {
            out.write(b, off, len);
            progress(len);
        }

        private void progress(int length) throws IOException {
            try {
                monitor.checkCanceled();
            } catch (CanceledExecutionException e) {
                throw new IOException(e);
            }
            progress += length;
            // Posts a message when the whole-kB count differs from lastUpdate, which then moves up
            // by one; e.g. progress at 1023 plus a 2-byte write gives 1025, 1025/1024 = 1 differs
            // from 0, so lastUpdate becomes 1 and "Wrote 1 kB" is shown.
            if (progress / 1024 != lastUpdate) {
                lastUpdate++;
                monitor.setProgress(String.format("Wrote %s kB", (progress / 1024)));
            }
        }

        @Override
        public void close() throws IOException {
            out.close();
        }
    }

    @Override
    protected void reset() {
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // Only a null path is rejected here, so a node without a configured file fails at
        // configuration rather than at execute.
        if (settingOutputFile.getStringValue() == null) {
            throw new InvalidSettingsException("Specify an output file to write.");
        }
        return new PortObjectSpec[]{};
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        settingOutputFile.saveSettingsTo(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        settingOutputFile.loadSettingsFrom(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
        settingOutputFile.validateSettings(settings);
    }

    @Override
    protected void loadInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File internDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }
}
