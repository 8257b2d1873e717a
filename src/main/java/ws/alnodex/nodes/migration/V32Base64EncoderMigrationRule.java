/*
 * Migrates every node built by Base64EncoderNodeFactory to one built by Base64Encoder2NodeFactory.
 * Ports are re-associated one to one, and model, flow variable and miscellaneous settings are
 * copied unchanged. The one key the new node adds is then written with a fixed value.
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

import ws.alnodex.nodes.helper.base64.encoder.Base64EncoderNodeFactory;
import ws.alnodex.nodes.helper.base64.encoder2.Base64Encoder2NodeFactory;

public class V32Base64EncoderMigrationRule extends NodeMigrationRule {

	@Override
	protected Class<? extends NodeFactory<?>> getReplacementNodeFactoryClass(MigrationNode migrationNode, MigrationNodeMatchResult matchResult) {
		return Base64Encoder2NodeFactory.class;
	}

	@Override
	protected MigrationNodeMatchResult match(final MigrationNode migrationNode) {
		boolean matchesFactory = Base64EncoderNodeFactory.class.equals(migrationNode.getOriginalNodeFactoryClass());
		// Only the factory class is checked, so every old encoder node is replaced, whatever its
		// settings or connections.
		return matchesFactory ? MigrationNodeMatchResult.of(migrationNode, NodeMigrationAction.REPLACE) : MigrationNodeMatchResult.NO_MATCH;
	}

	@Override
	protected void migrate(MigrationNode migrationNode, MigrationNodeMatchResult matchResult) throws MigrationException {
		associateEveryOriginalPortWithNew(migrationNode);
		NodeSettingsMigrationManager settingsManager = createSettingsManager(migrationNode);
		settingsManager.copyAllModelAndOptionalVariableSettings().toIdentical();
		settingsManager.copyAllMiscellaneousSettings().toIdentical();

		// new property
		NodeSettingsWO newModelSettings = settingsManager.getDestinationModelSettings();
		// This is added after the copy, so false is the value the migrated node ends up with for
		// this key.
		newModelSettings.addBoolean("additionalColumns", false);
	}

}
