/*
 * Migrates nodes built by RegexExtractorNodeFactory to RegexExtractor2NodeFactory, but only those
 * whose second input port is connected; any other node gets NO_MATCH and is left as it is. migrate
 * keeps every port connection and copies all settings unchanged. When the old mapping setting is
 * of a ROWS kind, it also attaches a warning that the RowID format has changed.
 */
package ws.alnodex.nodes.migration;

import org.knime.core.node.NodeFactory;
import org.knime.workflow.migration.MigrationException;
import org.knime.workflow.migration.MigrationMessage;
import org.knime.workflow.migration.MigrationNodeMatchResult;
import org.knime.workflow.migration.NodeMigrationAction;
import org.knime.workflow.migration.NodeMigrationRule;
import org.knime.workflow.migration.NodeSettingsMigrationManager;
import org.knime.workflow.migration.model.MigrationNode;

import ws.alnodex.nodes.extraction.regex.RegexExtractorNodeFactory;
import ws.alnodex.nodes.extraction.regex2.RegexExtractor2NodeFactory;

public class V28RegexExtractorMigrationRule extends NodeMigrationRule {

	@Override
	protected Class<? extends NodeFactory<?>> getReplacementNodeFactoryClass(MigrationNode migrationNode, MigrationNodeMatchResult matchResult) {
		return RegexExtractor2NodeFactory.class;
	}

	@Override
	protected MigrationNodeMatchResult match(final MigrationNode migrationNode) {
		boolean matchesFactory = RegexExtractorNodeFactory.class.equals(migrationNode.getOriginalNodeFactoryClass());
		if (!matchesFactory) {
			return MigrationNodeMatchResult.NO_MATCH;
		}
		// only migrate when the second input port is connected
		boolean inputPortConnected = migrationNode.getOriginalInputPorts().get(1).isConnected();
		if (!inputPortConnected) {
			return MigrationNodeMatchResult.NO_MATCH;
		}
		return MigrationNodeMatchResult.of(migrationNode, NodeMigrationAction.REPLACE);
	}

	@Override
	protected void migrate(MigrationNode migrationNode, MigrationNodeMatchResult matchResult) throws MigrationException {
		associateEveryOriginalPortWithNew(migrationNode);
		NodeSettingsMigrationManager settingsManager = createSettingsManager(migrationNode);
		settingsManager.copyAllModelAndOptionalVariableSettings().toIdentical();
		settingsManager.copyAllMiscellaneousSettings().toIdentical();

		// This reads from the source settings, which still hold the old node's values, and the
		// empty-string default means a missing key yields no warning.
		String mappingType = settingsManager.getSourceModelSettings().getString("mapping", "");
		// This is a prefix test, so any mapping value that begins with ROWS triggers the warning,
		// not only the exact word.
		if (mappingType.startsWith("ROWS")) {
			migrationNode.addFirstMessage(MigrationMessage.Severity.WARNING, "The format of output RowIDs has changed – instead of incremental IDs (Row0, Row1, Row2, …) "
					+ "the node will use the input row ID suffixed with a running index (Row0, Row1#0, Row1#1, …)");
		}
	}

}
