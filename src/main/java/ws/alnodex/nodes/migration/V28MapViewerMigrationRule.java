/*
 * Migrates nodes built by MapViewerNodeFactory to nodes built by MapViewer2NodeFactory. match
 * selects a node only by its original factory class, and migrate then keeps each port connection,
 * copies the old settings and writes the keys that the replacement needs. The new keys are written
 * after the copy, so the migrated node holds every old value plus fixed defaults for the new ones.
 */
package ws.alnodex.nodes.migration;

import org.knime.core.node.NodeFactory;
import org.knime.core.node.NodeSettingsWO;
import org.knime.workflow.migration.MigrationException;
import org.knime.workflow.migration.MigrationNodeMatchResult;
import org.knime.workflow.migration.NodeMigrationAction;
import org.knime.workflow.migration.NodeMigrationRule;
import org.knime.workflow.migration.NodeSettingsMigrationManager;
import org.knime.workflow.migration.model.MigrationNode;

import ws.alnodex.nodes.extraction.location.MapViewerNodeFactory;
import ws.alnodex.nodes.geo.mapviewer2.MapViewer2NodeFactory;

/**
 * Replaces every MapViewer node with a MapViewer2 node, keeping its connections, copying all
 * settings unchanged and adding MapViewer2's own keys with their defaults.
 */
public class V28MapViewerMigrationRule extends NodeMigrationRule {

	@Override
	protected Class<? extends NodeFactory<?>> getReplacementNodeFactoryClass(MigrationNode migrationNode, MigrationNodeMatchResult matchResult) {
		return MapViewer2NodeFactory.class;
	}

	@Override
	protected MigrationNodeMatchResult match(final MigrationNode migrationNode) {
		// The test is equality on the exact class, so a subclass of MapViewerNodeFactory would not
		// match.
		boolean matchesFactory = MapViewerNodeFactory.class.equals(migrationNode.getOriginalNodeFactoryClass());
		return matchesFactory ? MigrationNodeMatchResult.of(migrationNode, NodeMigrationAction.REPLACE) : MigrationNodeMatchResult.NO_MATCH;
	}

	@Override
	protected void migrate(MigrationNode migrationNode, MigrationNodeMatchResult matchResult) throws MigrationException {
		associateEveryOriginalPortWithNew(migrationNode);
		NodeSettingsMigrationManager settingsManager = createSettingsManager(migrationNode);
		// The copy comes first so the destination already holds the old model, flow variable and
		// miscellaneous settings before the new defaults are added to it.
		settingsManager.copyAllModelAndOptionalVariableSettings().toIdentical();
		settingsManager.copyAllMiscellaneousSettings().toIdentical();

		// MapViewer2 requires these keys, which the old node does not have; they get their defaults.
		NodeSettingsWO newModelSettings = settingsManager.getDestinationModelSettings();
		newModelSettings.addString("renderer", "Teardrop");
		newModelSettings.addString("tileProvider", "OpenStreetMap");
		newModelSettings.addInt("width", 500);
		newModelSettings.addInt("height", 500);
	}

}
