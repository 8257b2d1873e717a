/*
 * Node model with no input ports and one output port that carries a description of a GeoNames
 * location source. configure and execute both build the same spec from nodeSettings, so downstream
 * nodes see the username and hierarchy flag before execution. execute also checks the license and
 * wraps the spec in a port object. Settings persistence is handed to the settings holder, and the
 * node keeps no internal state, so loading, saving and resetting internals do nothing.
 */
package ws.alnodex.nodes.extraction.location2.source.geonames;

import java.io.File;
import java.io.IOException;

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

import ws.alnodex.nodes.AlnodexPluginActivator;
import ws.alnodex.nodes.extraction.location2.port.AbstractLocationSourcePortObjectSpec;
import ws.alnodex.nodes.extraction.location2.port.LocationSourcePortObject;

class GeonamesLocationSourceNodeModel extends NodeModel {

	private final GeonamesLocationSourceNodeSettings nodeSettings;

	GeonamesLocationSourceNodeModel() {
		// There are zero input ports and a single LocationSourcePortObject output.
		super(new PortType[0], new PortType[] {LocationSourcePortObject.TYPE});
		nodeSettings = new GeonamesLocationSourceNodeSettings();
	}

	@Override
	protected PortObject[] execute(PortObject[] inObjects, ExecutionContext exec) throws Exception {
		// The license check runs first, and any exception it throws stops execution before an
		// output is made.
		AlnodexPluginActivator.checkLicense();
		return new PortObject[] {
				new LocationSourcePortObject(createSpec())
		};
	}

	@Override
	protected PortObjectSpec[] configure(PortObjectSpec[] inSpecs) throws InvalidSettingsException {
		// The spec depends only on settings, so it can be produced at configure time without any
		// input specs.
		return new PortObjectSpec[] {createSpec()};
	}

	private AbstractLocationSourcePortObjectSpec createSpec() {
		// Each call makes a new spec that copies the current setting values, so a spec built
		// earlier keeps the values it was created with.
		return new GeonamesLocationSourcePortObjectSpec(nodeSettings);
	}

	@Override
	protected void loadInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to load
	}

	@Override
	protected void saveInternals(File nodeInternDir, ExecutionMonitor exec) throws IOException, CanceledExecutionException {
		// nothing to save
	}

	@Override
	protected void saveSettingsTo(NodeSettingsWO settings) {
		nodeSettings.saveSettings(settings);
	}

	@Override
	protected void validateSettings(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.validateSettings(settings);
	}

	@Override
	protected void loadValidatedSettingsFrom(NodeSettingsRO settings) throws InvalidSettingsException {
		nodeSettings.loadSettings(settings);
	}

	@Override
	protected void reset() {
		// nothing to reset
	}

}
