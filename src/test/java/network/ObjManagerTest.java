/*
 * These tests run ObjManager over a DBModule logged in with the default SettingsData values, and
 * setUp deletes every row first so each test starts with an empty object table. rows() reads the
 * table back as number → "name radius height" text for comparison with expected maps. The first
 * test checks that syncPrgStart merges database rows with local objects, then that syncTransObj
 * writes renames and new objects and removes deleted ones. The second saves .obj files and loads
 * them into a fresh manager, under an SWT Display whose information boxes
 * MainShellTest.escapeLater closes.
 */
package network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import gui.MainShellTest;

import other.SettingsData;

/** Transport objects through ObjManager and DBModule against the real database (config/database.sql). */
class ObjManagerTest {

	DBModule db;
	ObjManager objManager;
	/**
	 * ObjManager queues robot commands here; the first test checks its last element.
	 */
	Queue comQueue = new Queue();

	@BeforeEach
	void setUp() {
		SettingsData data = new SettingsData();
		db = new DBModule(FTPModuleTest.QUIET);
		db.setLoginData(data.sqlUser, data.sqlPassw);
		db.connect(data.ipAddress);
		// Fails the test at once if the database cannot be reached, instead of failing later on a
		// query.
		assertTrue(db.isConnected());
		// The key set is read once into a new map, so deleting rows does not disturb the loop.
		for (int nr : rows().keySet())
			db.deleteObjInDB(nr);
		objManager = new ObjManager(comQueue, db);
	}

	@AfterEach
	void tearDown() {
		db.disconnect();
	}

	/**
	 * A TreeMap keeps the numbers ascending; Map.equals ignores the map type, so it compares
	 * directly with Map.of.
	 */
	Map<Integer, String> rows() {
		Map<Integer, String> rows = new TreeMap<>();
		try {
			ResultSet rs = db.loadData();
			while (rs.next())
				rows.put(rs.getInt("Nr"), rs.getString("Name") + " " + rs.getString("Radius") + " " + rs.getString("Height"));
		} catch (Exception e) {
			// Turns SQL failures into test failures without a checked exception on every caller.
			throw new AssertionError(e);
		}
		return rows;
	}

	@Test
	void mergeOnConnectThenSyncDefinesUpdatesAndRemoves() {
		db.defineObjInDB(new TransObj(1, "Becher", 0.05f, 0.12f));
		db.defineObjInDB(new TransObj(2, "Kiste", 0.1f, 0.2f));
		objManager.addTransObj(new TransObj(3, "Dose", 0.04f, 0.1f));

		objManager.syncPrgStart();
		// 3 = rows 1 and 2 from the database plus object 3 from the manager, and row 3 is then
		// written to the table.
		assertEquals(3, objManager.count());
		assertEquals("Kiste", objManager.getTransObj(2).getName());
		assertEquals("Dose 0.04 0.1", rows().get(3));
		assertEquals(22, ((Command) comQueue.lastElement()).getCommandID());

		// With numbers 1 to 3 in use, getFreeNr gives 4 here, as the expected row 4 "Neu" shows.
		objManager.addTransObj(new TransObj(objManager.getFreeNr(), "Neu", 0.2f, 0.3f));
		TransObj changed = objManager.getTransObj(1);
		changed.setName("Tasse");
		// Marking the object unsynchronized is what makes syncTransObj write the new name "Tasse"
		// to row 1.
		changed.setSynchronized(false);
		objManager.getTransObj(2).setDeleted(true); // as TabItemTransObj.clickBDelete marks it

		objManager.syncTransObj();
		assertEquals(Map.of(1, "Tasse 0.05 0.12", 3, "Dose 0.04 0.1", 4, "Neu 0.2 0.3"), rows());
		assertEquals(3, objManager.count());
		assertNull(objManager.getTransObj(2));
	}

	@Test
	void savedObjectFilesLoadBack(@TempDir Path dir) throws Exception {
		objManager.addTransObj(new TransObj(7, "Becher", 0.05f, 0.12f));
		objManager.addTransObj(new TransObj(12, "Kiste", 0.1f, 0.2f));
		// The escape is scheduled before saveFiles, which waits on its information box; the
		// finally block disposes the Display even when saving fails.
		Display display = new Display();
		try {
			// saveFiles ends with an information box; Escape closes it
			MainShellTest.escapeLater(display);
			objManager.saveFiles(dir.toString());
		} finally {
			display.dispose();
		}
		assertTrue(new File(dir.toFile(), "7.obj").exists());
		// a file of only the three value lines loads; a name without a dot is refused with a box
		Files.writeString(dir.resolve("9.obj"), "Name=Dose\nRadius=0.04\nHeight=0.1\n");
		Files.writeString(dir.resolve("notes"), "");

		// A fresh manager and queue, so the count below holds only what loadFiles read.
		ObjManager loaded = new ObjManager(new Queue(), db);
		display = new Display();
		try {
			MainShellTest.escapeLater(display);
			loaded.loadFiles(dir.toString());
		} finally {
			display.dispose();
		}
		// 3 = the saved 7 and 12 plus the hand-written 9; "notes" adds nothing.
		assertEquals(3, loaded.count());
		assertEquals("Dose", loaded.getTransObj(9).getName());
		assertEquals("Kiste", loaded.getTransObj(12).getName());
		assertEquals(0.1f, loaded.getTransObj(12).getRad());
		assertEquals(0.12f, loaded.getTransObj(7).getHeight());
	}
}
