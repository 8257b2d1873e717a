/*
 * Appends one column to the table at port 1, holding a geographic scope coordinate computed per
 * row from a text column. Execute creates the location source from the connector at port 0 and
 * stores it in a field. Configure checks or guesses the input column and builds the same
 * rearranger only to derive the output spec. The detector loads two gzipped serialized models and
 * combines them with the location source. It is built lazily on the first non-missing cell, so
 * configure never loads models. After the last row, the cell factory closes the source if it is
 * Closeable.
 */
package ws.alnodex.nodes.extraction.location.scope;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.Optional;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang3.concurrent.ConcurrentException;
import org.apache.commons.lang3.concurrent.LazyInitializer;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataColumnSpec;
import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.DataRow;
import org.knime.core.data.DataTableSpec;
import org.knime.core.data.DataType;
import org.knime.core.data.StringValue;
import org.knime.core.data.container.CellFactory;
import org.knime.core.data.container.ColumnRearranger;
import org.knime.core.data.container.SingleCellFactory;
import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.node.streamable.simple.SimpleStreamableFunctionNodeModel;

import ws.alnodex.classification.dt.QuickDtModel;
import ws.alnodex.extraction.location.LocationExtractor;
import ws.alnodex.extraction.location.LocationSource;
import ws.alnodex.extraction.location.AlnodexLocationExtractor;
import ws.alnodex.extraction.location.disambiguation.FeatureBasedDisambiguation;
import ws.alnodex.extraction.location.disambiguation.LocationDisambiguation;
import ws.alnodex.extraction.location.scope.FeatureBasedScopeDetector;
import ws.alnodex.extraction.location.scope.ScopeDetector;
import ws.alnodex.helper.geo.GeoCoordinate;
import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.StringUtils;
import ws.alnodex.nodes.extraction.location.GeoCoordinateCell;
import ws.alnodex.nodes.extraction.location2.port.LocationSourcePortObject;
import ws.alnodex.nodes.helper.AlnodexKnimeHelper;

/**
 * <p>
 * Extracts geographic scopes from text columns.
 * </p>
 * 
 */
class ScopeDetectorNodeModel extends SimpleStreamableFunctionNodeModel {

	/**
	 * Port indices used both in the constructor's port type arrays and when reading inObjects and
	 * inSpecs.
	 */
	static final int INPORT_CONNECTOR = 0;
	static final int INPORT_TABLE = 1;

	/**
	 * Gzipped Java-serialized model used for location disambiguation, resolved through a platform
	 * plugin URL by readModel.
	 */
	private static final String LD_MODEL = "platform:/plugin/ws.alnodex.nodes/resources/ld-all-training-10t.ser.gz";
	/**
	 * Gzipped Java-serialized model used by the scope detector itself, read the same way as
	 * LD_MODEL.
	 */
	private static final String SD_MODEL = "platform:/plugin/ws.alnodex.nodes/resources/sd-wikipedia-2014-training-10t.ser.gz";

	private final ScopeDetectorNodeSettings nodeSettings = new ScopeDetectorNodeSettings();

	/** Instance of the location source, which is created from the connector port in {@link #execute(PortObject[], ExecutionContext)}. */
	private LocationSource locationSource;

	ScopeDetectorNodeModel() {
		// The last two arguments mark input port 1 as the table streamed through the rearranger
		// and output port 0 as where its result goes.
		super(new PortType[] { LocationSourcePortObject.TYPE, BufferedDataTable.TYPE },
				new PortType[] { BufferedDataTable.TYPE }, INPORT_TABLE, 0);
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		AlnodexPluginActivator.checkLicense();

		// create the location source to be used for extracting
		LocationSourcePortObject locationSourcePO = (LocationSourcePortObject)inObjects[INPORT_CONNECTOR];
		// Must be set before the rows are processed, because the lazy initializer reads this field
		// only when the first non-missing cell arrives.
		locationSource = locationSourcePO.getSpec().createSource();

		// execute table operations
		BufferedDataTable inTable = (BufferedDataTable)inObjects[INPORT_TABLE];
		ColumnRearranger rearranger = createColumnRearranger(inTable.getDataTableSpec());
		// Runs the cell factory over every row, keeping all input columns and adding the scope
		// column.
		BufferedDataTable outTable = exec.createColumnRearrangeTable(inTable, rearranger, exec);

		return new PortObject[] { outTable };
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		DataTableSpec inSpec = (DataTableSpec)inSpecs[INPORT_TABLE];

		// check input column
		if (StringUtils.notNullOrEmpty(nodeSettings.inputColumn.getStringValue())) {
			AlnodexKnimeHelper.checkHasColumn(inSpec, nodeSettings.inputColumn.getStringValue(), StringValue.class);
		} else {
			DataColumnSpec inColSpec = AlnodexKnimeHelper.guessColumn(inSpec, StringValue.class);
			setWarningMessage("Guessing input column: " + inColSpec.getName());
			nodeSettings.inputColumn.setStringValue(inColSpec.getName());
		}

		// Built here only to get the output spec; no model is read because the initializer runs
		// only inside getCell.
		ColumnRearranger rearranger = createColumnRearranger(inSpec);
		DataTableSpec outSpec = rearranger.createSpec();

		return new PortObjectSpec[] { outSpec };
	}

	protected ColumnRearranger createColumnRearranger(DataTableSpec spec) throws InvalidSettingsException {
		// create lazily initialized scope detector
		LazyInitializer<ScopeDetector> scopeDetectorInit = new LazyInitializer<ScopeDetector>() {
			@Override
			protected ScopeDetector initialize() throws ConcurrentException {
				QuickDtModel ldModel = readModel(LD_MODEL);
				QuickDtModel sdModel = readModel(SD_MODEL);
				LocationDisambiguation disambiguation = new FeatureBasedDisambiguation(ldModel, 0.0);
				LocationExtractor locationExtractor = new AlnodexLocationExtractor(locationSource, disambiguation);
				return new FeatureBasedScopeDetector(locationExtractor, sdModel);
			}
		};

		// get index of input column
		int textColumnIndex = spec.findColumnIndex(nodeSettings.inputColumn.getStringValue());

		// create spec for result column
		String prefixString = Optional.ofNullable(nodeSettings.outputColumnPrefix.getStringValue()).orElse("");
		DataColumnSpec colSpec = new DataColumnSpecCreator(prefixString + "Scope", GeoCoordinateCell.TYPE)
				.createSpec();

		CellFactory cellFactory = new SingleCellFactory(colSpec) {

			@Override
			public DataCell getCell(DataRow row) {

				// retrieve the text to process
				DataCell cell = row.getCell(textColumnIndex);
				// A missing input cell yields a missing output cell without touching the detector,
				// so a column of only missing values never loads the models.
				if (cell.isMissing()) {
					return DataType.getMissingCell();
				}
				String text = ((StringValue)cell).getStringValue();

				ScopeDetector scopeDetector;
				try {
					// The first call here triggers model loading; a checked ConcurrentException is
					// rethrown unchecked because getCell cannot declare it.
					scopeDetector = scopeDetectorInit.get();
				} catch (ConcurrentException e) {
					throw new IllegalStateException(e);
				}
				GeoCoordinate scope = scopeDetector.getScope(text);
				// When the detector finds no scope for the text, the row gets a missing cell
				// instead of a coordinate.
				if (scope == null) {
					return DataType.getMissingCell();
				}

				return new GeoCoordinateCell(scope);
			}

			@Override
			public void afterProcessing() {
				// Called once after all rows; an IOException on close does not fail the node.
				if (locationSource instanceof Closeable) {
					try {
						((Closeable)locationSource).close();
					} catch (IOException e) {
					}
				}
			}
		};

		@SuppressWarnings("resource")
		ColumnRearranger rearranger = new ColumnRearranger(spec);
		// The new column is appended after all existing columns.
		rearranger.append(cellFactory);
		return rearranger;
	}

	private static QuickDtModel readModel(String modelUrl) {
		// Opens the URL, decompresses the gzip stream and deserializes one object;
		// try-with-resources closes both streams, and read or class-lookup failures are rethrown
		// as IllegalStateException.
		try (InputStream inputStream = new GZIPInputStream(new URL(modelUrl).openConnection().getInputStream());
				ObjectInputStream stream = new ObjectInputStream(inputStream)) {
			return (QuickDtModel)stream.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettings(settings);
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		// Called after validateSettings has accepted the same settings, so loading is expected to
		// succeed.
		nodeSettings.loadSettings(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.validateSettings(settings);
	}
}
