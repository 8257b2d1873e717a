/*
 * Builds a settings dialog that edits a GeoNames username and a hierarchy flag, and lets the user
 * check the username with a live lookup. The Test button reads the username text field itself
 * rather than the settings model, so an entry that has not been applied yet is what gets tested.
 * The lookup runs on a SwingWorker thread, and its result message is written back to the label
 * when it finishes. testGeonames is static and reports both success and a failed lookup as a
 * message string.
 */
package ws.alnodex.nodes.extraction.location2.source.geonames;

import java.util.Collection;
import java.util.EnumSet;
import java.util.concurrent.ExecutionException;

import javax.swing.JTextField;
import javax.swing.SwingWorker;

import org.knime.core.node.defaultnodesettings.DefaultNodeSettingsPane;
import org.knime.core.node.defaultnodesettings.DialogComponentBoolean;
import org.knime.core.node.defaultnodesettings.DialogComponentButton;
import org.knime.core.node.defaultnodesettings.DialogComponentLabel;
import org.knime.core.node.defaultnodesettings.DialogComponentString;

import ws.alnodex.extraction.location.Location;
import ws.alnodex.extraction.location.LocationSource;
import ws.alnodex.extraction.location.sources.GeonamesLocationSource;
import ws.alnodex.helper.constants.Language;

class GeonamesLocationSourceNodeDialog extends DefaultNodeSettingsPane {

	private static final String MESSAGE_LABEL_TEST_REQUEST = "Use the \u201CTest\u201D button to perform a test request on GeoNames.";

	private final GeonamesLocationSourceNodeSettings nodeSettings;
	final DialogComponentLabel messageLabel;

	GeonamesLocationSourceNodeDialog() {
		nodeSettings = new GeonamesLocationSourceNodeSettings();

		DialogComponentString usernameInput = new DialogComponentString(nodeSettings.username, "GeoNames Username", true, 15);
		addDialogComponent(usernameInput);
		addDialogComponent(new DialogComponentBoolean(nodeSettings.retrieveHierarchy, "Retrieve Location Hierarchy"));
		DialogComponentButton testButton = new DialogComponentButton("Test");
		addDialogComponent(testButton);
		messageLabel = new DialogComponentLabel(MESSAGE_LABEL_TEST_REQUEST);
		addDialogComponent(messageLabel);

		testButton.addActionListener(e -> {
			messageLabel.setText("Send test request \u2026");
			// The field is taken as the panel's second child, which depends on the layout that
			// DialogComponentString builds.
			JTextField textField = (JTextField) usernameInput.getComponentPanel().getComponent(1);
			SwingWorker<String, Void> worker = new SwingWorker<String, Void>() {
				@Override
				protected String doInBackground() throws Exception {
					// This runs off the event thread, so the network request does not freeze the
					// dialog while it waits.
					return testGeonames(textField.getText());
				}

				@Override
				protected void done() {
					try {
						// get() rethrows any failure from doInBackground wrapped in
						// ExecutionException, and every such failure is shown only as "Error".
						String msg = get();
						messageLabel.setText(msg);
					} catch (InterruptedException | ExecutionException e) {
						messageLabel.setText("Error");
					}
				}

			};
			worker.execute();
		});
	}

	static String testGeonames(String username) {
		// A null or blank username returns before any source is created, so no request is sent.
		if (username == null || username.isBlank()) {
			return "Error: No username specified";
		}

		LocationSource source = GeonamesLocationSource.newCachedLocationSource(username);
		Collection<Location> locations;
		try {
			// A fixed query for "new york" in English serves as the probe, and any exception it
			// raises is returned as its message text.
			locations = source.getLocations("new york", EnumSet.of(Language.ENGLISH));
		} catch (Exception e) {
			return e.getMessage();
		}
		// An empty result is reported as an error even though the lookup threw nothing.
		if (locations.isEmpty()) {
			return "Error: Source did not return any locations for test request.";
		} else {
			return "Test successful.";
		}
	}

}
