/*
 * Rebuilds the text classifier model from the input port into a new trie-based model, applies a
 * pruning predicate built from the two settings, and wraps the result in a file-store port object.
 * The settings models come from the dialog's factories. The framework persists them through the
 * save, validate and load overrides, and execute reads their current values at run time.
 */
package ws.alnodex.nodes.classification.text.utils;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import org.knime.core.data.filestore.FileStore;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.defaultnodesettings.SettingsModelDouble;
import org.knime.core.node.defaultnodesettings.SettingsModelInteger;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

import ws.alnodex.classification.text.DictionaryModel;
import ws.alnodex.classification.text.DictionaryTrieModel;
import ws.alnodex.classification.text.PruningStrategies;
import ws.alnodex.core.CategoryEntries;
import ws.alnodex.helper.functional.Predicates;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.classification.text.FileStoreTextClassifierPortObject;
import ws.alnodex.nodes.classification.text.ITextClassifierPortObject;
import ws.alnodex.nodes.classification.text.TextClassifierPortObjectSpec;

/**
 * Removes some unneeded features (text classification terms) from the model in the input port object, based on the
 * settings for minimum frequency and information gain effectiveness. These settings are required for model pruning,
 * without any filter set, this node has no effect on the model.
 */
public class TextClassifierModelPrunerNodeModel extends NodeModel {

    // === SETTINGS === //
    
    static final String CFGKEY_MIN_TERM_COUNT = "minimumTermCount";
    /**
     * The default equals the bounded minimum, and execute treats that value as off.
     */
    static final int DEFAULT_MIN_TERM_COUNT = 1;
    private final SettingsModelInteger settingMinTermCount = TextClassifierModelPrunerNodeDialog.createSettingsModelMinTermCount();
    
    static final String CFGKEY_MIN_INFORMATION_GAIN = "minimumInformationGain";
    /**
     * A default of 0 likewise leaves the information-gain filter off.
     */
    static final double DEFAULT_MIN_INFORMATION_GAIN = 0;
    private final SettingsModelDouble settingMinInformationGain = TextClassifierModelPrunerNodeDialog.createSettingsModelMinInformationGain();

    protected TextClassifierModelPrunerNodeModel() {
        super(new PortType[]{ITextClassifierPortObject.TYPE}, new PortType[]{ITextClassifierPortObject.TYPE});
    }

    @Override
    protected PortObject[] execute(PortObject[] inData, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        
        // get model from port object
        ITextClassifierPortObject portObject = (ITextClassifierPortObject) inData[0];
        DictionaryModel model = portObject.getModel();
        
        // create builder and add model content, set pruning strategy
        DictionaryTrieModel.Builder builder = new DictionaryTrieModel.Builder();
        // Name and feature setting are carried over from the input model, so the rebuilt model
        // matches it apart from the pruned terms.
        builder.setName(model.getName());
        builder.setFeatureSetting(model.getFeatureSetting());
        builder.addDictionary(model);
        
        // Filters are collected only for settings that are active, then combined with
        // Predicates.and into one pruning strategy.
        Set<Predicate<CategoryEntries>> filters = new HashSet<>();
        int minTermCount = settingMinTermCount.getIntValue();
        // A value of 1 adds no filter; a value of 3 adds a term-count filter with threshold 3.
        if (minTermCount > 1) {
            filters.add(PruningStrategies.termCount(minTermCount));
        }
        double minInformationGain = settingMinInformationGain.getDoubleValue();
        if (minInformationGain > 0) {
            // The gain strategy is built from the unpruned input model together with the
            // threshold.
            filters.add(new PruningStrategies.InformationGainPruningStrategy(model, minInformationGain));
        }
        // Must be set before builder.create() below, which produces the output model.
        builder.setPruningStrategy(Predicates.and(filters));
        
        // build pruned model and return port object
        FileStore fileStore = exec.createFileStore(UUID.randomUUID().toString());
        // A file store with a random UUID name backs the new port object. The input spec is reused
        // as the output spec, cast to the concrete spec type that the factory method expects.
        return new PortObject[]{FileStoreTextClassifierPortObject.createPortObject((TextClassifierPortObjectSpec) portObject.getSpec(), builder.create(), fileStore)};
    }

    @Override
    protected void reset() {
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // The single entry stays null, which in KNIME leaves the output spec unknown until the
        // node has executed.
        return new PortObjectSpec[1];
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        settingMinTermCount.saveSettingsTo(settings);
        settingMinInformationGain.saveSettingsTo(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        // The framework validates settings before calling this, so these loads can assume the keys
        // and bounded values have already been checked.
        settingMinTermCount.loadSettingsFrom(settings);
        settingMinInformationGain.loadSettingsFrom(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // Checks incoming values against the bounds set by the dialog factories; a term count of 0
        // or a gain above 1.0 is rejected.
        settingMinTermCount.validateSettings(settings);
        settingMinInformationGain.validateSettings(settings);
    }

    @Override
    protected void loadInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(File internDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

}
