/*
 * Extracts locations from a text column of the table at port 1, using a location source made from
 * the connector at port 0. configure checks the chosen text column, or guesses one and stores it.
 * It returns the spec that the mapping strategy builds, and execute builds the same spec. execute
 * creates the source, wraps it in an extractor with the configured disambiguation, and annotates
 * each row's text. The mapping strategy then turns those annotations into output rows. When the
 * source is AutoCloseable, it is closed at the end even on failure. One settings object serves
 * configure, execute and the save and load methods. Both enums turn dialog labels into behaviour.
 */
package ws.alnodex.nodes.extraction.location2.extractor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.zip.GZIPInputStream;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.RowKey;
import org.knime.core.data.StringValue;
import org.knime.core.data.append.AppendedColumnRow;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.BufferedDataContainer;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

import ws.alnodex.classification.dt.QuickDtModel;
import ws.alnodex.extraction.location.AlnodexLocationExtractor;
import ws.alnodex.extraction.location.Location;
import ws.alnodex.extraction.location.LocationAnnotation;
import ws.alnodex.extraction.location.LocationExtractor;
import ws.alnodex.extraction.location.LocationSource;
import ws.alnodex.extraction.location.disambiguation.FeatureBasedDisambiguation;
import ws.alnodex.extraction.location.disambiguation.HeuristicDisambiguation;
import ws.alnodex.extraction.location.disambiguation.LocationDisambiguation;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.StringUtils;
import ws.alnodex.nodes.extraction.location.GeoCoordinateCell;
import ws.alnodex.nodes.extraction.location2.port.LocationSourcePortObject;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * Extracts locations from a text column with the location source of the connector port; the
 * {@link MappingStrategy} decides which rows the found locations give.
 */
class LocationExtractor2NodeModel extends NodeModel {

    /**
     * These indices must match the order of the input PortType array given to the constructor.
     */
    static final int INPORT_CONNECTOR = 0;
    static final int INPORT_TABLE = 1;

    /** The disambiguation model (a stand-in, see {@link QuickDtModel}). */
    static final String LD_MODEL = "platform:/plugin/ws.alnodex.nodes/resources/ld-all-training-10t.ser.gz";

    /** How the location of each name is chosen. */
    enum DisambiguationMethod {
        /**
         * The only method. Because supportsTrust is true, the configured minimum trust always
         * applies.
         */
        ML_ALL("Machine learning (all features)") {
            @Override
            boolean supportsTrust() {
                return true;
            }

            @Override
            LocationDisambiguation createDisambiguation(LocationExtractor2NodeSettings settings) throws Exception {
                // Reads and deserializes the model from the plugin resource on every call, so each
                // execution loads it anew. The minimum trust from the settings goes to the
                // disambiguation.
                return new FeatureBasedDisambiguation(readModel(LD_MODEL), settings.disambiguationTrust.getDoubleValue());
            }
        };

        /**
         * getByLabel looks up constants by this exact text, so labels need to stay distinct.
         */
        final String label;

        DisambiguationMethod(String label) {
            this.label = label;
        }

        /** @return Whether the method gives a trust, so that the minimum trust applies. */
        abstract boolean supportsTrust();

        abstract LocationDisambiguation createDisambiguation(LocationExtractor2NodeSettings settings) throws Exception;

        /**
         * Labels come out in declaration order.
         */
        static String[] getLabels() {
            return List.of(values()).stream().map(m -> m.label).toArray(String[]::new);
        }

        /**
         * The match is exact and case-sensitive. A label with no match throws
         * IllegalArgumentException instead of returning null.
         */
        static DisambiguationMethod getByLabel(String label) {
            return List.of(values()).stream().filter(m -> m.label.equals(label)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Unknown disambiguation: " + label));
        }
    }

    /** How the locations of an input row become output rows. */
    enum MappingStrategy {
        /** One row per location; rows without locations are dropped. */
        ROWS("One row per location"),
        /** One row per location; a row without locations is kept once, with missing cells. */
        ROWS_OR_MISSING("One row per location, or one with missing cells");

        final String label;

        MappingStrategy(String label) {
            this.label = label;
        }

        /** @return The input columns followed by the location columns. */
        DataTableSpec createSpec(DataTableSpec inSpec, String prefix) {
            // A null prefix acts as empty. For example, the prefix "Out " gives columns "Out
            // Location", "Out Location Name" and so on.
            String p = Optional.ofNullable(prefix).orElse("");
            // Six columns are appended here. Their order must match the cells that map appends and
            // the six missing cells of the empty row.
            return new DataTableSpec(inSpec, new DataTableSpec(
                    new DataColumnSpecCreator(p + "Location", StringCell.TYPE).createSpec(),
                    new DataColumnSpecCreator(p + "Location Name", StringCell.TYPE).createSpec(),
                    new DataColumnSpecCreator(p + "Location Type", StringCell.TYPE).createSpec(),
                    new DataColumnSpecCreator(p + "Location Coordinates", GeoCoordinateCell.TYPE).createSpec(),
                    new DataColumnSpecCreator(p + "Location Population", LongCell.TYPE).createSpec(),
                    new DataColumnSpecCreator(p + "Trust", DoubleCell.TYPE).createSpec()));
        }

        /**
         * @return The output rows of an input row: keys are the input key with "_0", "_1", ...; the
         *         row with missing cells keeps the input key.
         */
        List<DataRow> map(DataRow row, List<LocationAnnotation> annotations) {
            // The list size doubles as the running suffix for row keys.
            List<DataRow> rows = new ArrayList<>();
            for (LocationAnnotation annotation : annotations) {
                Location location = annotation.getLocation();
                // The suffix is the list size before the add, so input row "Row3" gives "Row3_0",
                // "Row3_1" and so on. A null coordinate becomes a missing cell through
                // GeoCoordinateCell.create. An annotation with NO_TRUST gets a missing trust cell,
                // not a number.
                rows.add(new AppendedColumnRow(new RowKey(row.getKey().getString() + "_" + rows.size()), row,
                        new StringCell(annotation.getValue()), new StringCell(location.getPrimaryName()),
                        new StringCell(location.getType().toString()), GeoCoordinateCell.create(location.getCoordinate()),
                        AlnodexKnimeHelper.createLongCell(location.getPopulation()),
                        annotation.getTrust() != LocationAnnotation.NO_TRUST ? new DoubleCell(annotation.getTrust())
                                : DataType.getMissingCell()));
            }
            // With ROWS, a row without annotations gives an empty list, so the input row is
            // dropped.
            if (rows.isEmpty() && this == ROWS_OR_MISSING) {
                // Six missing cells, one per appended column. AppendedColumnRow without a key
                // keeps the input row's key.
                DataCell[] missing = new DataCell[6];
                Arrays.fill(missing, DataType.getMissingCell());
                rows.add(new AppendedColumnRow(row, missing));
            }
            return rows;
        }

        static String[] getLabels() {
            return List.of(values()).stream().map(m -> m.label).toArray(String[]::new);
        }

        static MappingStrategy getByLabel(String label) {
            return List.of(values()).stream().filter(m -> m.label.equals(label)).findFirst()
                    .orElseThrow(() -> new IllegalArgumentException("Unknown output mapping: " + label));
        }
    }

    /**
     * Holds the state of the node. configure may write a guessed column into it, and execute reads
     * it.
     */
    private final LocationExtractor2NodeSettings nodeSettings = new LocationExtractor2NodeSettings();

    LocationExtractor2NodeModel() {
        // One connector and one table go in, and one table comes out.
        super(new PortType[] {LocationSourcePortObject.TYPE, BufferedDataTable.TYPE},
                new PortType[] {BufferedDataTable.TYPE});
    }

    @Override
    protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
        AlnodexPluginActivator.checkLicense();
        // A new source is created for each execution, from the connector's spec.
        LocationSource source = ((LocationSourcePortObject) inObjects[INPORT_CONNECTOR]).getSpec().createSource();
        try {
            // Building the disambiguation can throw, for example when the model cannot be read. It
            // happens inside the try, so the finally still closes the source.
            LocationExtractor extractor = new AlnodexLocationExtractor(source, nodeSettings.getDisambiguation());
            BufferedDataTable inTable = (BufferedDataTable) inObjects[INPORT_TABLE];
            DataTableSpec inSpec = inTable.getDataTableSpec();
            MappingStrategy mapping = nodeSettings.getMappingStrategy();
            BufferedDataContainer container =
                    exec.createDataContainer(mapping.createSpec(inSpec, nodeSettings.outputColumnPrefix.getStringValue()));
            // Looks the column up by the name that configure checked or guessed.
            int textIndex = inSpec.findColumnIndex(nodeSettings.inputColumn.getStringValue());
            long index = 0;
            for (DataRow row : inTable) {
                DataCell cell = row.getCell(textIndex);
                // A missing text cell gives no annotations, so under ROWS the row is dropped. The
                // cast relies on configure having checked that the column holds StringValue.
                List<LocationAnnotation> annotations = cell.isMissing() ? Collections.emptyList()
                        : extractor.getAnnotations(((StringValue) cell).getStringValue());
                mapping.map(row, annotations).forEach(container::addRowToTable);
                // Checked after each row's output is added, so a cancel takes effect between rows.
                exec.checkCanceled();
                // The counter is incremented first, so progress goes from 1/size up to exactly
                // 1.0. For example, row 25 of 100 gives 0.25. An empty table never enters the
                // loop, so size is never zero here.
                exec.setProgress((double) ++index / inTable.size(), "Processed row " + index);
            }
            // The container must be closed before its table can be taken.
            container.close();
            return new PortObject[] {container.getTable()};
        } finally {
            // Runs on success and on failure. Sources that are not AutoCloseable are left as they
            // are.
            if (source instanceof AutoCloseable closeable) {
                closeable.close();
            }
        }
    }

    @Override
    protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        DataTableSpec inSpec = (DataTableSpec) inSpecs[INPORT_TABLE];
        // A set name must exist with StringValue. Otherwise a guessed column is written into the
        // settings, so execute and later runs use that same column.
        if (StringUtils.notNullOrEmpty(nodeSettings.inputColumn.getStringValue())) {
            AlnodexKnimeHelper.checkHasColumn(inSpec, nodeSettings.inputColumn.getStringValue(), StringValue.class);
        } else {
            DataColumnSpec column = AlnodexKnimeHelper.guessColumn(inSpec, StringValue.class);
            setWarningMessage("Guessing input column: " + column.getName());
            nodeSettings.inputColumn.setStringValue(column.getName());
        }
        // This spec is the same one execute builds, so downstream nodes see the real output
        // columns before execution.
        return new PortObjectSpec[] {
                nodeSettings.getMappingStrategy().createSpec(inSpec, nodeSettings.outputColumnPrefix.getStringValue())};
    }

    /**
     * @param modelUrl The URL of a gzip-compressed, Java-serialized {@link QuickDtModel}.
     * @return The model.
     * @throws IOException When it cannot be read.
     */
    static QuickDtModel readModel(String modelUrl) throws IOException, ClassNotFoundException {
        // try-with-resources closes both streams even when reading fails. A serialized object of
        // another class fails the cast with ClassCastException.
        try (InputStream in = new GZIPInputStream(new URL(modelUrl).openStream());
                ObjectInputStream stream = new ObjectInputStream(in)) {
            return (QuickDtModel) stream.readObject();
        }
    }

    @Override
    protected void saveSettingsTo(NodeSettingsWO settings) {
        // All settings persistence goes to the shared settings object.
        nodeSettings.saveSettings(settings);
    }

    @Override
    protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
        // Only checks the incoming settings. The framework loads them afterwards through
        // loadValidatedSettingsFrom.
        nodeSettings.validateSettings(settings);
    }

    @Override
    protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettings(settings);
    }

    /**
     * Nothing is cached between runs, since the model and source are made anew in each execute.
     */
    @Override
    protected void reset() {
        // nothing to reset
    }

    @Override
    protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // no internals
    }

    @Override
    protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
        // no internals
    }

}
