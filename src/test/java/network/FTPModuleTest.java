/*
 * Runs FTPModule, obtained from a NetworkHandler built with SettingsData, against a running FTP
 * server. It uploads, lists, downloads with a byte-for-byte comparison and deletes. It also checks
 * that a failed download leaves no local file and that a missing folder gives no connection. QUIET
 * is a ConnectionNotifier that ignores both callbacks, for tests that need no listener.
 */
package network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import other.ConnectionNotifier;
import other.SettingsData;

/** The bitmap folder through FTPModule as NetworkHandler sets it up, against the FTP server of .ci/run. */
public class FTPModuleTest {

	public static final ConnectionNotifier QUIET = new ConnectionNotifier() {
		public void connectionNotification() {
		}

		public void messageEvent(Message msg) {
		}
	};

	@Test
	void uploadListDownloadDelete(@TempDir Path local, @TempDir Path back) throws Exception {
		SettingsData data = new SettingsData();
		data.ftpDir = "/";
		NetworkHandler handler = new NetworkHandler(QUIET, data);
		FTPModule ftp = handler.getFTPModule();
		handler.connectFtp();
		assertTrue(handler.isFtpConnected());
		try {
			byte[] content = new byte[70000];
			for (int i = 0; i < content.length; i++)
				content[i] = (byte) (i * 31);
			Path bmp = local.resolve("testwand.bmp");
			Files.write(bmp, content);

			assertTrue(ftp.uploadFile(bmp.toString()));
			assertTrue(Arrays.asList(ftp.listFiles()).contains("testwand.bmp"));
			assertTrue(ftp.receiveFile("testwand.bmp", back.toString() + "/"));
			assertArrayEquals(content, Files.readAllBytes(back.resolve("testwand.bmp")));

			assertTrue(ftp.deleteFile("testwand.bmp"));
			assertFalse(Arrays.asList(ftp.listFiles()).contains("testwand.bmp"));
			// a failed download leaves no file behind
			Files.delete(back.resolve("testwand.bmp"));
			assertFalse(ftp.receiveFile("testwand.bmp", back.toString() + "/"));
			assertFalse(Files.exists(back.resolve("testwand.bmp")));
		} finally {
			handler.disconnectFtp();
		}
		assertFalse(handler.isFtpConnected());
	}

	@Test
	void wrongFolderIsNoConnection() {
		// Without ftpDir "/", changeWorkingDirectory fails and connect never stores the client.
		// listFiles then catches the failure of the call on null and returns null.
		SettingsData data = new SettingsData(); // the robot's own Windows folder does not exist here
		NetworkHandler handler = new NetworkHandler(QUIET, data);
		handler.connectFtp();
		assertFalse(handler.isFtpConnected());
		assertNull(handler.getFTPModule().listFiles());
	}
}
