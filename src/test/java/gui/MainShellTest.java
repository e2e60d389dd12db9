/*
 * Drives the main window that Main.createMainShell builds, through its widgets and package-level
 * methods. The tests check tabs, menus, the editor, the transport object table, the obstacle
 * picture, command traffic, the camera picture and message boxes. start reads the private static
 * mainShell field by reflection. stop halts the timer, disconnects, and disposes the shell and the
 * display, so each test gets a new display. A modal box holds the calling method in its own event
 * loop, so escapeLater and answerLater are scheduled before the call that opens it and fire 1000
 * ms later from inside that loop.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import network.Command;
import network.DBModule;
import network.FTPModuleTest;
import network.Message;
import network.NClient;
import network.NetPackTest;
import network.TransObj;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import other.Main;
import other.PathHelp;
import other.SettingsData;

/** The main window as other.Main builds it, under Xvfb; message boxes are answered with Escape. */
public class MainShellTest {

	Display display;
	MainShell mainShell;
	Shell shell;
	TabFolder tabs;

	@BeforeEach
	void start() throws Exception {
		Main.createMainShell();
		Field f = Main.class.getDeclaredField("mainShell");
		f.setAccessible(true);
		mainShell = (MainShell) f.get(null);
		shell = mainShell.getShell();
		display = shell.getDisplay();
		tabs = find(shell, TabFolder.class).get(0);
		// Lets the first layout and painting run before the tests read sizes or pixels. A
		// condition of false always waits the full time.
		pump(() -> false, 300);
	}

	@AfterEach
	void stop() {
		mainShell.netHandler.stopTimer();
		mainShell.netHandler.disconnect();
		shell.dispose();
		display.dispose();
	}

	/**
	 * Depth-first, with each control listed before its descendants. The tests rely on the
	 * resulting indices, such as Text fields 1 to 3 or StyledText 0.
	 */
	static <T> List<T> find(Composite parent, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Control c : parent.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(find((Composite) c, type));
		}
		return found;
	}

	void pump(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		// The condition is checked before each round, so one that already holds returns at once.
		// When no event is pending, a 10 ms timer is queued and the loop keeps polling.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				display.timerExec(10, () -> { });
	}

	void escapeLater() {
		escapeLater(display);
	}

	/** Answers the next message box with Escape (No / Cancel / close). */
	public static void escapeLater(Display display) {
		// Posts an Escape key down and key up as system events to whatever window has focus, which
		// is the box by then. The same Event is posted twice with only its type changed.
		display.timerExec(1000, () -> {
			Event e = new Event();
			e.type = SWT.KeyDown;
			e.keyCode = SWT.ESC;
			display.post(e);
			e.type = SWT.KeyUp;
			display.post(e);
		});
	}

	/** Answers the next message box with the given button (SWT.YES, SWT.NO, ...) through GTK's response signal. */
	static void answerLater(Display display, int button) {
		// Walks all GTK top-level windows and emits "response" with the button id on every visible
		// GtkMessageDialog. This is for boxes that need a real Yes or No rather than Escape. It
		// uses SWT's internal GTK bindings.
		display.timerExec(1000, () -> {
			long list = GTK.gtk_window_list_toplevels();
			for (int i = 0; i < OS.g_list_length(list); i++) {
				long w = OS.g_list_nth_data(list, i);
				// strlen gives the type name's length without the trailing zero, and memmove
				// copies that many bytes into a Java array for comparison.
				byte[] type = new byte[C.strlen(OS.G_OBJECT_TYPE_NAME(w))];
				C.memmove(type, OS.G_OBJECT_TYPE_NAME(w), type.length);
				if (new String(type).equals("GtkMessageDialog") && GTK.gtk_widget_get_visible(w))
					OS.g_signal_emit_by_name(w, Converter.wcsToMbcs("response", true), button);
			}
			// Frees the list that gtk_window_list_toplevels returned.
			OS.g_list_free(list);
		});
	}

	/**
	 * Joins every label text with '|', so status checks can use contains without knowing which
	 * label holds which text.
	 */
	String statusText() {
		StringBuilder sb = new StringBuilder();
		for (Label l : find(shell, Label.class))
			sb.append(l.getText()).append('|');
		return sb.toString();
	}

	Composite tab(int i) {
		// Tab indices follow the order asserted in the first test: 0 Programm, 1 Transportobjekte,
		// 2 Hindernisse, 3 Manuell, 4 Kamera.
		return (Composite) tabs.getItem(i).getControl();
	}

	@Test
	void startShowsFiveTabsMenusAndStatus() {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < tabs.getItemCount(); i++)
			names.add(tabs.getItem(i).getText());
		assertEquals(List.of("Programm", "Transportobjekte", "Hindernisse", "Manuell", "Kamera"), names);
		List<String> menus = new ArrayList<>();
		for (MenuItem m : shell.getMenuBar().getItems())
			menus.add(m.getText());
		assertEquals(List.of("Datei", "Verbindung", "Programm", "?"), menus);
		assertTrue(statusText().contains("Nicht verbunden"));
	}

	@Test
	void editorMarksChangesAndParseMarksTheFaultyLine() {
		mainShell.tabItemProgram.insertText("Halt()");
		mainShell.tabItemProgram.insertText("Foo(1)");
		// A trailing "*" in the title marks unsaved changes.
		assertTrue(shell.getText().endsWith("*"));
		mainShell.tabItemProgram.parseProgramOnly();
		StyledText text = find(shell, StyledText.class).get(0);
		assertEquals(display.getSystemColor(SWT.COLOR_RED), text.getLineBackground(1));
		// New offers to save the changed text; Escape answers No, which drops it
		escapeLater();
		mainShell.tabItemProgram.newFile();
		assertEquals("", mainShell.tabItemProgram.getBoxText());
		assertEquals(TabItemProgram.SHELL_TITLE, shell.getText());
	}

	/** Neu, the fields, Übernehmen */
	static void newTransObj(TabItemTransObj transObj, String name) {
		transObj.clickBNew();
		List<Text> fields = find(transObj, Text.class);
		// In find's order, index 1 takes the name and indices 2 and 3 take the two numbers. Index
		// 0 is left as the form sets it.
		fields.get(1).setText(name);
		fields.get(2).setText("0.05");
		fields.get(3).setText("0.12");
		transObj.clickBTOver();
	}

	@Test
	void pickingATransportObjectReplacesTheProgramLine() {
		TabItemTransObj transObj = (TabItemTransObj) tab(1);
		newTransObj(transObj, "Becher");
		assertEquals(1, find(transObj, Table.class).get(0).getItemCount());

		mainShell.tabItemProgram.insertText("Halt()");
		mainShell.tabItemProgram.insertText("SetTransObj(9)");
		mainShell.tabItemProgram.insertText("Halt()");
		mainShell.tabItemProgram.windowOpenEvent("settransobj.htm", 1);
		assertEquals(1, tabs.getSelectionIndex());

		Table table = find(transObj, Table.class).get(0);
		table.setSelection(0);
		table.notifyListeners(SWT.Selection, new Event());
		assertEquals(0, tabs.getSelectionIndex());
		assertEquals("Halt()\nSetTransObj(1)\nHalt()\n", mainShell.tabItemProgram.getBoxText());
	}

	@Test
	void deletedTransportObjectsStayOutOfTheTableAndLeaveTheDatabaseOnSync() throws Exception {
		// Empties transobj through a separate DBModule first, so the test starts with no rows. It
		// needs the database named by the default settings.
		SettingsData data = new SettingsData();
		DBModule db = new DBModule(FTPModuleTest.QUIET);
		db.setLoginData(data.sqlUser, data.sqlPassw);
		db.connect(data.ipAddress);
		List<Integer> rows = new ArrayList<>();
		for (ResultSet rs = db.loadData(); rs.next();)
			rows.add(rs.getInt("Nr"));
		rows.forEach(db::deleteObjInDB);

		mainShell.netHandler.connectSql();
		TabItemTransObj transObj = (TabItemTransObj) tab(1);
		Table table = find(transObj, Table.class).get(0);
		// Becher reaches the database and is then changed; Kiste never reaches it
		newTransObj(transObj, "Becher");
		// The sync sends Becher under its first values. The change to "Tasse" and the object Kiste
		// stay local.
		transObj.clickBSync();
		table.setSelection(0);
		table.notifyListeners(SWT.Selection, new Event());
		transObj.clickBChange();
		find(transObj, Text.class).get(1).setText("Tasse");
		transObj.clickBTOver();
		newTransObj(transObj, "Kiste");
		// Each round selects the top row and answers the delete question with Yes, so two rounds
		// remove both objects.
		for (int i = 0; i < 2; i++) {
			table.setSelection(0);
			answerLater(display, SWT.YES);
			transObj.clickBDelete();
		}
		assertEquals(0, table.getItemCount());

		// reconnecting merges with the database (No keeps its values) and shows neither again
		mainShell.netHandler.disconnectSql();
		// The answer is scheduled before connectSql because the merge question opens inside that
		// call.
		answerLater(display, SWT.NO);
		mainShell.netHandler.connectSql();
		assertEquals(0, table.getItemCount());
		transObj.clickBSync();
		assertEquals(0, table.getItemCount());
		// Neither object comes back in the table, in the manager or in the database. So deleting
		// the synced Becher also reached the database.
		assertEquals(0, mainShell.netHandler.getObjManager().count());
		assertFalse(db.loadData().next());
		db.disconnect();
	}

	@Test
	void obstaclesAreDrawnIntoThePictureAndRepainted() throws Exception {
		tabs.setSelection(2);
		TabItemObsDef obsDef = (TabItemObsDef) tab(2);
		// Among the tab's canvases, picks the one that is 512 pixels wide.
		Canvas canvas = find(obsDef, Canvas.class).stream().filter(c -> c.getSize().x == 512).findFirst().get();
		canvas.redraw();
		pump(() -> false, 500);
		obsDef.tColor.setText("200");
		Event down = new Event();
		down.x = 100;
		down.y = 100;
		down.button = 1;
		// Dragging from (100,100) to (200,150) with colour value 200 draws a rectangle. The
		// asserts expect gray 100 inside it at (150,120) and black outside it at (10,10).
		canvas.notifyListeners(SWT.MouseDown, down);
		Event up = new Event();
		up.x = 200;
		up.y = 150;
		up.button = 1;
		canvas.notifyListeners(SWT.MouseUp, up);

		// Reads the private picture by reflection, so the check covers the image itself and not
		// only the screen.
		Field f = TabItemObsDef.class.getDeclaredField("img");
		f.setAccessible(true);
		ImageData data = ((Image) f.get(obsDef)).getImageData();
		assertEquals(new RGB(0, 0, 0), data.palette.getRGB(data.getPixel(10, 10)));
		assertEquals(new RGB(100, 100, 100), data.palette.getRGB(data.getPixel(150, 120)));

		// switching tabs and back repaints the canvas from the picture
		tabs.setSelection(0);
		pump(() -> false, 300);
		tabs.setSelection(2);
		canvas.redraw();
		pump(() -> false, 500);
		Point p = canvas.toDisplay(0, 0);
		// Copies the 512 by 512 screen area under the canvas, so the asserts see what was actually
		// painted after the tab switch.
		Image screen = new Image(display, 512, 512);
		GC gc = new GC(display);
		gc.copyArea(screen, p.x, p.y);
		gc.dispose();
		ImageData shown = screen.getImageData();
		assertEquals(new RGB(100, 100, 100), shown.palette.getRGB(shown.getPixel(150, 120)));
		assertEquals(new RGB(0, 0, 0), shown.palette.getRGB(shown.getPixel(300, 300)));
		screen.dispose();

		// Neu clears the picture itself, not only the canvas
		obsDef.newPicture();
		data = ((Image) f.get(obsDef)).getImageData();
		assertEquals(new RGB(0, 0, 0), data.palette.getRGB(data.getPixel(150, 120)));
	}

	/** Sets the command timer and opens the robot's command port on this machine. */
	ServerSocket robotPort(int cmdTimerInterv) throws Exception {
		// Changes only the command timer interval and keeps the other defaults. The server socket
		// on the loopback address plays the robot's command port.
		SettingsData data = new SettingsData();
		data.cmdTimerInterv = cmdTimerInterv;
		mainShell.netHandler.updateSettings(data);
		return new ServerSocket(NClient.CMD_PORT, 1, InetAddress.getLoopbackAddress());
	}

	@Test
	void haltGoesFirstAndThePositionFillsTheStatusStrip() throws Exception {
		try (ServerSocket robotPort = robotPort(1000)) {
			mainShell.netHandler.connectCmd();
			assertTrue(statusText().contains("Teilweise verbunden"));
			try (Socket robot = robotPort.accept()) {
				robot.setSoTimeout(5000);
				// Command 13 is queued before the halt, yet the halt frame arrives first. It is
				// STX, then escape 0x10 with 0x83 (0x03 plus 0x80), then ETX. After it come STX
				// and 13.
				mainShell.netHandler.getComQueue().enqueue(new Command(13, 500, 0.0f));
				mainShell.tabItemProgram.immediateHalt();
				InputStream in = robot.getInputStream();
				assertEquals(List.of(0x02, 0x10, 0x83, 0x03, 0x02, 13), List.of(in.read(), in.read(), in.read(), in.read(), in.read(), in.read()));

				// STX, ID 1, then three little-endian floats and ETX. The status strip shows these
				// as X 100, Y 200, Z 50.
				robot.getOutputStream().write(NetPackTest.bytes(0x02, 1, 0, 0, 0xC8, 0x42, 0, 0, 0x48, 0x43, 0, 0, 0x48, 0x42, 0x03));
				pump(() -> statusText().contains("Roboter-Position X: 100 Y: 200 Z: 50"), 5000);
				assertTrue(statusText().contains("Roboter-Position X: 100 Y: 200 Z: 50"));
			}
			mainShell.netHandler.disconnectCmd();
			assertTrue(statusText().contains("Nicht verbunden"));
		}
	}

	@Test
	void aRobotErrorOpensAnErrorBox() throws Exception {
		try (ServerSocket robotPort = robotPort(100)) {
			mainShell.netHandler.connectCmd();
			try (Socket robot = robotPort.accept()) {
				// ID 130 is at least 128, so the message counts as a robot error.
				robot.getOutputStream().write(NetPackTest.bytes(0x02, 130, 0x03));
				// the box blocks the event loop until Escape answers it
				escapeLater();
				long longest = 0;
				long end = System.currentTimeMillis() + 5000;
				// Measures the longest single readAndDispatch call. One of 900 ms or more shows
				// that the error box ran its own loop until the Escape at 1000 ms.
				while (longest < 900 && System.currentTimeMillis() < end) {
					long start = System.currentTimeMillis();
					display.readAndDispatch();
					longest = Math.max(longest, System.currentTimeMillis() - start);
				}
				assertTrue(longest >= 900);
			}
			mainShell.netHandler.disconnectCmd();
		}
	}

	@Test
	void hoverHelpOpensOnTheLastLineWithoutALineBreak() {
		StyledText text = find(shell, StyledText.class).get(0);
		// The second line has no line break after it. The hover point lies two characters into
		// that line.
		text.setText("Halt()\nDefineObstacleRect(0,0,0,ka,0,0)");
		pump(() -> false, 300);
		Point p = text.getLocationAtOffset(text.getOffsetAtLine(1) + 2);
		Event hover = new Event();
		hover.x = p.x + 2;
		hover.y = p.y + 2;
		text.notifyListeners(SWT.MouseHover, hover);
		assertTrue(List.of(shell.getShells()).stream().anyMatch(Shell::isVisible));
	}

	@Test
	void manualMoveChecksTheRangeBeforeSending() {
		TabItemManual manual = (TabItemManual) tab(3);
		manual.connectionEstablished();
		List<Text> texts = find(manual, Text.class);
		List<Button> setButtons = find(manual, Button.class).stream().filter(b -> b.getText().equals("Setzen")).toList();
		// 150 mm on the horizontal axis must be queued as command 5, axis 3, value 0.15, which is
		// 150 divided by 1000.
		texts.get(1).setText("150"); // horizontal axis, 0 - 400 mm
		setButtons.get(1).notifyListeners(SWT.Selection, new Event());
		Command c = (Command) mainShell.netHandler.getComQueue().lastElement();
		assertEquals(5, c.getCommandID());
		assertEquals(3, c.getiParam());
		assertEquals(0.15f, c.getfParam(0));

		// 500 lies outside 0 to 400. After the box is answered with Escape, nothing is queued, so
		// the queue still holds one command.
		texts.get(1).setText("500");
		escapeLater();
		setButtons.get(1).notifyListeners(SWT.Selection, new Event());
		assertEquals(1, mainShell.netHandler.getComQueue().size());
	}

	@Test
	void cameraMessageFetchesAndShowsThePicture(@TempDir Path tmp) throws Exception {
		SettingsData data = new SettingsData();
		data.ftpDir = "/";
		mainShell.netHandler.updateSettings(data);
		mainShell.netHandler.connectFtp();
		assertTrue(mainShell.netHandler.isFtpConnected());
		// An all-white 640 by 480 picture is saved as a JPEG and uploaded as cam.jpg.
		ImageData white = new ImageData(640, 480, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++)
				white.setPixel(x, y, 0xFFFFFF);
		ImageLoader loader = new ImageLoader();
		loader.data = new ImageData[] { white };
		loader.save(tmp.resolve("cam.jpg").toString(), SWT.IMAGE_JPEG);
		assertTrue(mainShell.netHandler.getFTPModule().uploadFile(tmp.resolve("cam.jpg").toString()));

		TabItemCam cam = (TabItemCam) tab(4);
		// The picture gives 0 at (10,10) before message 2. After it, the old Image is disposed,
		// cam.jpg is in the local image directory and the value is 100.
		assertEquals(0, cam.getColor(10, 10));
		Field img = TabItemCam.class.getDeclaredField("img");
		img.setAccessible(true);
		Image before = (Image) img.get(cam);
		mainShell.messageEvent(new Message(2));
		assertTrue(before.isDisposed());
		assertTrue(new File(PathHelp.specDirImageSep() + "cam.jpg").exists());
		assertEquals(100, cam.getColor(10, 10));
		// Removes the remote and the local copy, so later runs start without cam.jpg.
		mainShell.netHandler.getFTPModule().deleteFile("cam.jpg");
		Files.deleteIfExists(Path.of(PathHelp.specDirImageSep() + "cam.jpg"));
	}

	@Test
	void exitAsksFirstAndInfoOpensABox(@TempDir Path dir) throws Exception {
		MenuItem[] file = shell.getMenuBar().getItem(0).getMenu().getItems();
		MenuItem exit = file[file.length - 1];
		assertEquals("Beenden", exit.getText());
		// Escape answers the exit question, so the window stays open.
		escapeLater();
		exit.notifyListeners(SWT.Selection, new Event());
		assertFalse(shell.isDisposed());

		// Yes to saving changed text whose file cannot be written keeps the window open
		mainShell.tabItemProgram.insertText("Halt()");
		Field path = TabItemProgram.class.getDeclaredField("sPath");
		path.setAccessible(true);
		// sPath points at a directory, so saving after Yes fails. The window stays open with its
		// "*".
		path.set(mainShell.tabItemProgram, dir.toString());
		answerLater(display, SWT.YES);
		exit.notifyListeners(SWT.Selection, new Event());
		assertFalse(shell.isDisposed());
		assertTrue(shell.getText().endsWith("*"));

		MenuItem info = shell.getMenuBar().getItem(3).getMenu().getItem(0);
		escapeLater();
		long start = System.currentTimeMillis();
		info.notifyListeners(SWT.Selection, new Event());
		// Info opens a box that holds this call until the Escape at 1000 ms.
		assertTrue(System.currentTimeMillis() - start >= 900);
	}
}
