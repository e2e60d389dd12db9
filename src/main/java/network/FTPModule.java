package network;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import other.ConnectionNotifier;

/**
 *  FTP-Verbindung zum Bitmap-Verzeichnis des Roboters (Hindernis-Bitmaps und Kamerabild)
 */
public class FTPModule {

	public final static int FTP_PORT = 21;
	private final static int TIMEOUT = 3000;

	private FTPClient ftp = null;
	private String sUser = "";
	private String sPassw = "";
	private String sDir = "";
	private ConnectionNotifier notifier;


	public FTPModule(ConnectionNotifier notifier) {
		this.notifier = notifier;
	}


	public void setLoginData(String user, String passw, String dir) {
		sUser = user;
		sPassw = passw;
		sDir = dir;
	}


	/**
	 *  Meldet sich an, wechselt ins Verzeichnis und stellt auf binaere Uebertragung
	 *
	 *@param  ip  Adresse des Servers
	 */
	public void connect(String ip) {
		synchronized (this) {
			FTPClient client = new FTPClient();
			client.setConnectTimeout(TIMEOUT);
			client.setDefaultTimeout(TIMEOUT);
			try {
				client.connect(ip, FTP_PORT);
				client.setSoTimeout(TIMEOUT);
				if (client.login(sUser, sPassw) && client.changeWorkingDirectory(sDir)
						&& client.setFileType(FTP.BINARY_FILE_TYPE)) {
					client.enterLocalPassiveMode();
					ftp = client;
				} else {
					System.out.println("FTP-Anmeldung fehlgeschlagen: " + client.getReplyString());
					client.disconnect();
				}
			} catch (IOException e) {
				System.out.println("FTP-Verbindung fehlgeschlagen: " + e.getMessage());
			}
		}
		notifier.connectionNotification();
	}


	public void disconnect() {
		synchronized (this) {
			close();
		}
		notifier.connectionNotification();
	}


	public boolean isConnected() {
		return ftp != null;
	}


	/**
	 *  Prueft die Verbindung; eine abgebrochene wird geschlossen und gemeldet
	 */
	public void checkConnection() {
		synchronized (this) {
			try {
				if (ftp == null || ftp.sendNoOp()) {
					return;
				}
			} catch (IOException e) {
			}
			close();
		}
		notifier.connectionNotification();
	}


	/**
	 *@return    Dateinamen im Verzeichnis, null wenn nicht gelistet werden kann
	 */
	public synchronized String[] listFiles() {
		try {
			return ftp.listNames();
		} catch (Exception e) {
			return null;
		}
	}


	/**
	 *  Laedt die Datei sName ins lokale Verzeichnis sLocalDir herunter
	 */
	public synchronized boolean receiveFile(String sName, String sLocalDir) {
		File f = new File(sLocalDir, sName);
		boolean bOk = false;
		try (OutputStream os = new FileOutputStream(f)) {
			bOk = ftp.retrieveFile(sName, os);
		} catch (Exception e) {
			System.out.println("FTP-Download fehlgeschlagen: " + e.getMessage());
		}
		// Kein halber Download bleibt liegen
		if (!bOk) {
			f.delete();
		}
		return bOk;
	}


	/**
	 *  Laedt die lokale Datei unter ihrem eigenen Namen hoch
	 */
	public synchronized boolean uploadFile(String sLocalPath) {
		File f = new File(sLocalPath);
		try (InputStream is = new FileInputStream(f)) {
			return ftp.storeFile(f.getName(), is);
		} catch (Exception e) {
			System.out.println("FTP-Upload fehlgeschlagen: " + e.getMessage());
			return false;
		}
	}


	public synchronized boolean deleteFile(String sName) {
		try {
			return ftp.deleteFile(sName);
		} catch (Exception e) {
			return false;
		}
	}


	private void close() {
		try {
			if (ftp != null) {
				ftp.disconnect();
			}
		} catch (IOException e) {
		}
		ftp = null;
	}
}
