/*
 * Runs the settings dialog on its own Display, with user.dir pointed at a temporary folder that
 * contains a config directory. The stored file is written there, and a new SettingsHandler reads
 * it back. A non-numeric interval makes storeValuesAndClose show a box, answered with Escape, and
 * keep the dialog open. A valid interval closes it and stores the values.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import other.SettingsHandler;

/** Verbindung → Einstellungen: values go to config/config.dat and are read again at the next start. */
class SettingsDialogTest {

	@Test
	void okStoresValuesAndABadIntervalKeepsTheDialogOpen(@TempDir Path dir) throws Exception {
		String userDir = System.getProperty("user.dir");
		// user.dir is restored in finally, so later tests see the real working directory.
		System.setProperty("user.dir", dir.toString());
		Files.createDirectory(dir.resolve("config"));
		Display display = new Display();
		try {
			SettingsHandler handler = new SettingsHandler();
			SettingsDialog dlg = new SettingsDialog(new Shell(display), handler);
			List<Text> texts = MainShellTest.find(dlg.sShell, Text.class);
			// IP address, general interval, socket interval, ...
			texts.get(0).setText("localhost");
			texts.get(1).setText("fünf");
			MainShellTest.escapeLater(display);
			dlg.storeValuesAndClose();
			assertFalse(dlg.sShell.isDisposed());
			assertEquals("127.0.0.1", new SettingsHandler().getData().ipAddress);

			texts.get(1).setText("2500");
			dlg.storeValuesAndClose();
			assertTrue(dlg.sShell.isDisposed());
			SettingsHandler next = new SettingsHandler();
			assertEquals("localhost", next.getData().ipAddress);
			assertEquals(2500, next.getData().netTimerInterv);
		} finally {
			display.dispose();
			System.setProperty("user.dir", userDir);
		}
	}
}
