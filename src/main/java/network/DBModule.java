/*
 * Keeps one JDBC connection to the MariaDB database "robot" and runs the reads and writes of the
 * transobj table over it. connect builds the URL from the given address, the fixed port and the
 * database, and logs in with the data from setLoginData, so setLoginData must be called first. A
 * failed connect leaves conn null. connect, disconnect and a failed checkConnection each call the
 * notifier, so listeners can read isConnected again. The query and write methods use conn directly
 * and so need an open connection. An SQL error is printed and becomes null, false or no change.
 */
package network;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import other.ConnectionNotifier;

/**
 *  SQL-Verbindung zur Datenbank der Transportobjekte (Tabelle transobj: Nr, Name, Radius, Height)
 */
public class DBModule {

	public final static int SQL_PORT = 3306;
	public final static String DATABASE = "robot";

	private Connection conn = null;
	private String sUser = "";
	private String sPassw = "";
	private ConnectionNotifier notifier;


	public DBModule(ConnectionNotifier notifier) {
		this.notifier = notifier;
	}


	public void setLoginData(String user, String passw) {
		sUser = user;
		sPassw = passw;
	}


	public void connect(String ip) {
		try {
			conn = DriverManager.getConnection("jdbc:mariadb://" + ip + ":" + SQL_PORT + "/" + DATABASE
					+ "?connectTimeout=3000", sUser, sPassw);
		} catch (SQLException e) {
			System.out.println("SQL-Verbindung fehlgeschlagen: " + e.getMessage());
			conn = null;
		}
		// The notification is sent on success and on failure alike.
		raiseNotification();
	}


	public void disconnect() {
		close();
		raiseNotification();
	}


	public boolean isConnected() {
		return conn != null;
	}


	/**
	 *  Prueft die Verbindung; eine abgebrochene wird geschlossen und gemeldet
	 */
	public void checkConnection() {
		try {
			// isValid waits up to 3 seconds. A false result and an SQLException both fall through
			// to close.
			if (conn.isValid(3)) {
				return;
			}
		} catch (SQLException e) {
		}
		close();
		raiseNotification();
	}


	public void raiseNotification() {
		notifier.connectionNotification();
	}


	/**
	 *  Liest alle Transportobjekte
	 *
	 *@return    ResultSet mit den Spalten Nr, Name, Radius, Height; null bei einem Fehler
	 */
	public ResultSet loadData() {
		try {
			return conn.createStatement().executeQuery("SELECT Nr, Name, Radius, Height FROM transobj ORDER BY Nr");
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}


	public boolean isInDB(int iNr) {
		try {
			PreparedStatement ps = conn.prepareStatement("SELECT Nr FROM transobj WHERE Nr = ?");
			ps.setInt(1, iNr);
			ResultSet rs = ps.executeQuery();
			// next() is true when at least one row has this Nr.
			boolean bFound = rs.next();
			ps.close();
			return bFound;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}


	public void defineObjInDB(TransObj t) {
		// Both SQL strings put Name, Radius, Height and Nr at placeholders 1 to 4, the order that
		// update fills them in.
		update("INSERT INTO transobj (Name, Radius, Height, Nr) VALUES (?, ?, ?, ?)", t);
	}


	public void updateObjInDB(TransObj t) {
		update("UPDATE transobj SET Name = ?, Radius = ?, Height = ? WHERE Nr = ?", t);
	}


	public void deleteObjInDB(int iNr) {
		try {
			PreparedStatement ps = conn.prepareStatement("DELETE FROM transobj WHERE Nr = ?");
			ps.setInt(1, iNr);
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	private void update(String sql, TransObj t) {
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, t.getName());
			ps.setFloat(2, t.getRad());
			ps.setFloat(3, t.getHeight());
			ps.setInt(4, t.getNr());
			ps.executeUpdate();
			ps.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}


	private void close() {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
		}
		// conn is set to null even if close failed, so isConnected reports false afterwards.
		conn = null;
	}
}
