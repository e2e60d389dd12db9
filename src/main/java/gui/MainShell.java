/*
 * Builds the client's SWT main window: a menu bar, a toolbar held in a CBanner, a tab folder with
 * five tab panels, and a status strip with a connection canvas and labels. Menu and toolbar
 * actions go through small dispatchers such as newEvent and startEvent, which pick the target
 * panel from the selected tab index. Network callbacks run their work on the display thread via
 * syncExec. They keep three cached connection flags up to date, and those flags drive the canvas,
 * the connect/disconnect menus and each panel's connectionEstablished/connectionDisrupted calls.
 * dynCmdSelect records which panel is picking a value for a program line, until
 * stopDynamicCommandSelect or a tab change ends it.
 */
package gui;

import network.Command;
import network.Message;
import network.NetPack;
import network.NetworkHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CBanner;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import other.ConnectionNotifier;
import other.DynamicCmdSelector;
import other.MsgBox;
import other.PathHelp;
import other.SettingsHandler;

/**
 * Passes itself to NetworkHandler in the constructor, so the handler can call back into the window
 * for connection changes, messages and dynamic command selection.
 */
public class MainShell implements ConnectionNotifier {

	/**
	 * Created in createSShell. Every create* helper builds its widgets under getShell(), so sShell
	 * must be assigned before any of them runs.
	 */
	private Shell sShell = null;
	
	private Menu menuBar = null;
	private Menu fileMenu = null;
	private Menu helpMenu = null;
	private CBanner cBanner = null;
	private ToolBar toolBar = null;
	private TabFolder tabFolder = null;
	private Composite composite = null;
	private Label connectionLabel = null;
	private Label positionLabel = null;
	private Label statusbarLabel = null;
	
	/**
	 * Package-private and shared with every tab panel and the network menu handlers; it is built
	 * before any widget exists because createTabItems hands it to the panels.
	 */
	NetworkHandler netHandler = null;
	
	private Canvas canvas = null;
	private Menu connectMenu = null;
	private Menu disconnectMenu = null;
	private Menu connectionMenu = null;
	
	TabItemProgram tabItemProgram = null;
	private TabItemObsDef tabItemObsDef = null;
	private TabItemTransObj tabItemTransObj = null;
	private TabItemManual tabItemManual = null;
	private TabItemCam tabItemCam = null;
	
	private Menu programMenu = null;
	
	private SettingsHandler setHandler = null;
	
	// Drei Unterverbindungen der Gesamtverbindung
	private boolean bConnectionCmd = true;
	/**
	 * Cached view of the three links. Cmd starts true while SQL and FTP start false, so the canvas
	 * first paints C green; the first checkConnectionStates that finds Cmd down flips it and calls
	 * connectionDisrupted on the manual tab.
	 */
	private boolean bConnectionSql = false;
	private boolean bConnectionFtp = false;
	
	/**
	 * Program line number saved by dynamicCommandSelect and given back to the program tab in
	 * stopDynamicCommandSelect.
	 */
	private int dynCmdSelectLine;
	/**
	 * Panel currently running a dynamic selection, or null when none is active;
	 * updateSpecificTabItemSettings cancels it and stopDynamicCommandSelect clears it.
	 */
	private DynamicCmdSelector dynCmdSelect = null;
	
	// Nummerierungen der Tabs
	final int TAB_PRG = 0;
	/**
	 * Being final ints with constant initializers, these are compile-time constants, which is what
	 * lets them appear as case labels in the switch statements below.
	 */
	final int TAB_TRANSOBJ = 1;
	final int TAB_OBSDEF = 2;
	final int TAB_MAN = 3;
	final int TAB_CAM = 4;
	
	/**
	 * Settings are loaded first because NetworkHandler is built from their data, and the handler
	 * must exist before createSShell gives it to the tab panels. Maximizing is applied last, after
	 * createSShell has set the normal bounds.
	 */
	public MainShell()
	{
		// Datenbeschaffung, Initialisierungen
		setHandler = new SettingsHandler();	
		netHandler = new NetworkHandler(this, setHandler.getData());
		
		// Alles erstellen und anzeigen
		createSShell();
		if(setHandler.getData().startMaximized)
		{
			sShell.setMaximized(true);
		}
	}

	/**
	 * The shell uses a one-column GridLayout, so the banner, the tab folder and the status
	 * composite stack top to bottom in the order they are created. createTabFolder must come
	 * before createComposite because createComposite hands the status label to the camera and
	 * obstacle panels.
	 */
	private void createSShell() {
		GridLayout gridLayout = new GridLayout();
		gridLayout.horizontalSpacing = 1;
		gridLayout.marginWidth = 1;
		gridLayout.verticalSpacing = 5;
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 1;
		// No Display is passed, so SWT attaches the shell to its default display.
		sShell = new Shell();
		sShell.setText("Robotix Client");
		sShell.setMaximized(false);
		sShell.setLayout(gridLayout);
		createCBanner();
		createTabFolder();
		createComposite();
		sShell.setBounds(new Rectangle(22, 29, 970, 700));
		
		menuBar = new Menu(getShell(), SWT.BAR);
		
		MenuItem fileMenuItem = new MenuItem(menuBar, SWT.CASCADE);
		fileMenuItem.setText("Datei");
		
		MenuItem connectionMenuItem = new MenuItem(menuBar, SWT.CASCADE);
		connectionMenuItem.setText("Verbindung");
		
		MenuItem programMenuItem = new MenuItem(menuBar, SWT.CASCADE);
		programMenuItem.setText("Programm");
		
		// Programm Menüpunkte
		programMenu = new Menu(programMenuItem);
		MenuItem startItem = new MenuItem(programMenu, SWT.PUSH);
		startItem.setText("Starten");
		// Each icon is read as a classpath resource under the directory prefix returned by
		// PathHelp.specDirIconSep().
		startItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "Right1.png")));
		// Created here but configured further down; menu order follows creation order, so the menu
		// reads Starten, Starten (Endlosschleife), Parsen, separator, Sofortiger Halt.
		MenuItem startLoopItem = new MenuItem(programMenu, SWT.PUSH);
		startItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) 
			{
				// Goes through startEvent, so the result depends on the selected tab.
				startEvent();
			}});
		MenuItem parseItem = new MenuItem(programMenu, SWT.PUSH);
		parseItem.setText("Parsen");
		parseItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "Forward.png")));
		parseItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) 
			{
				// Only parses, and always targets the program panel whatever tab is selected.
				tabItemProgram.parseProgramOnly();
			}
		});
		new MenuItem(programMenu, SWT.SEPARATOR);
		MenuItem haltItem = new MenuItem(programMenu, SWT.PUSH);
		haltItem.setText("Sofortiger Halt");
		haltItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "Error.png")));
		startLoopItem.setText("Starten (Endlosschleife)");
		startLoopItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "Right1b.png")));
		startLoopItem.addSelectionListener(new SelectionListener(){

			public void widgetSelected(SelectionEvent e) 
			{
				// The single start in startEvent passes 0, while this passes 1000 with the
				// configured command password, and it always runs the program panel regardless of
				// the selected tab.
				tabItemProgram.parseProgramAndRun(1000, setHandler.getData().cmdPassw);
			}
			public void widgetDefaultSelected(SelectionEvent e) {}});
		haltItem.addSelectionListener(new SelectionListener(){

			public void widgetSelected(SelectionEvent e) 
			{
				tabItemProgram.immediateHalt();
			}
			public void widgetDefaultSelected(SelectionEvent e) {}});
		programMenuItem.setMenu(programMenu);
		
		// Menu Connection erstellen
		connectionMenu = new Menu(connectionMenuItem);
		connectionMenuItem.setMenu(connectionMenu);
		// CASCADE items that carry the connectMenu and disconnectMenu submenus built below.
		MenuItem connectItem = new MenuItem(connectionMenu, SWT.CASCADE);
		connectItem.setText("Verbinden");
		MenuItem disconnectItem = new MenuItem(connectionMenu, SWT.CASCADE);
		disconnectItem.setText("Trennen");
		new MenuItem(connectionMenu, SWT.SEPARATOR);
		MenuItem connectAllItem = new MenuItem(connectionMenu, SWT.PUSH);
		connectAllItem.setText("Alle verbinden");
		connectAllItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "Check.png")));
		connectAllItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) 
			{
				// The label shows "Verbinden..." only until the next connection notification, when
				// checkConnectionStates overwrites it with the computed summary.
				netHandler.startTimer();
				connectionLabel.setText("Verbinden...");
			}});
		MenuItem disconnectAllItem = new MenuItem(connectionMenu, SWT.PUSH);
		disconnectAllItem.setText("Alle trennen");
		disconnectAllItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "Block.png")));
		disconnectAllItem.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) 
			{
				// The label is set right away, because the cached flags only change when a later
				// notification reaches checkConnectionStates.
				netHandler.stopTimer();
				connectionLabel.setText("Nicht verbunden");
				netHandler.disconnect();
			}});
		new MenuItem(connectionMenu, SWT.SEPARATOR);
		MenuItem settingsItem = new MenuItem(connectionMenu, SWT.PUSH);
		settingsItem.setText("Einstellungen...");
		settingsItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) 
			{
				// All links are taken down before the dialog opens. After open() returns, the
				// handler gets the new settings data, but nothing here reconnects, so links stay
				// down until the user connects again.
				netHandler.stopTimer();
				connectionLabel.setText("Nicht verbunden");
				netHandler.disconnect();
				SettingsDialog dlg = new SettingsDialog(sShell, setHandler);
				dlg.open();	
				netHandler.updateSettings(setHandler.getData());
			}});
		
		// Disconnect Menu erstellen
		disconnectMenu = new Menu(disconnectItem);
		MenuItem disconnectCmdItem = new MenuItem(disconnectMenu, SWT.PUSH);
		disconnectCmdItem.setText("Command");
		disconnectCmdItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) 
			{
				netHandler.disconnectCmd();
			}});
		MenuItem disconnectSqlItem = new MenuItem(disconnectMenu, SWT.PUSH);
		disconnectSqlItem.setText("SQL");
		disconnectSqlItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) 
			{
				netHandler.disconnectSql();
			}});
		MenuItem disconnectFtpItem = new MenuItem(disconnectMenu, SWT.PUSH);
		disconnectFtpItem.setText("FTP");
		disconnectFtpItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) 
			{
				netHandler.disconnectFtp();
			}});
		disconnectItem.setMenu(disconnectMenu);
		
		// Connection Menu erstellen
		connectMenu = new Menu(connectItem);
		MenuItem connectCmdItem = new MenuItem(connectMenu, SWT.PUSH);
		connectCmdItem.setText("Command");
		connectCmdItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) 
			{
				// Only the Command link is started here; the label is corrected once the resulting
				// notification reaches checkConnectionStates.
				connectionLabel.setText("Verbinden...");
				netHandler.connectCmd();
			}});
		MenuItem connectSqlItem = new MenuItem(connectMenu, SWT.PUSH);
		connectSqlItem.setText("SQL");
		connectSqlItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) 
			{
				connectionLabel.setText("Verbinden...");
				netHandler.connectSql();
			}});
		MenuItem connectFtpItem = new MenuItem(connectMenu, SWT.PUSH);
		connectFtpItem.setText("FTP");
		connectFtpItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) 
			{
				connectionLabel.setText("Verbinden...");
				netHandler.connectFtp();
			}});
		connectItem.setMenu(connectMenu);
		
		MenuItem helpMenuItem = new MenuItem(menuBar, SWT.CASCADE);
		helpMenuItem.setText("?");
	
		// Help Menu erstellen
		helpMenu = new Menu(helpMenuItem);
		MenuItem infoItem = new MenuItem(helpMenu, SWT.PUSH);
		infoItem.setText("Info");
		infoItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "Help.png")));
		infoItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The info box uses the title constant defined on TabItemProgram.
				MsgBox.showInfo(TabItemProgram.SHELL_TITLE);
			}});
		helpMenuItem.setMenu(helpMenu);
		
		fileMenu = new Menu(fileMenuItem);
		MenuItem newItem = new MenuItem(fileMenu, SWT.PUSH);
		newItem.setText("Neu");
		newItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "File.png")));
		newItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				newEvent();				
			}});
		MenuItem openItem = new MenuItem(fileMenu, SWT.PUSH);
		openItem.setText("Öffnen...");
		openItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "Open.png")));
		openItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				openEvent();
			}});
		MenuItem saveItem = new MenuItem(fileMenu, SWT.PUSH);
		saveItem.setText("Speichern");
		saveItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "Save.png")));
		saveItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				saveEvent();
			}});
		MenuItem saveAsItem = new MenuItem(fileMenu, SWT.PUSH);
		saveAsItem.setText("Speichern unter...");
		saveAsItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "Save_As.png")));
		saveAsItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				saveAsEvent();
			}});
		new MenuItem(fileMenu, SWT.SEPARATOR);
		MenuItem exitItem = new MenuItem(fileMenu, SWT.PUSH);
		exitItem.setText("Beenden");
		exitItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "Exit.png")));
		exitItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Same path as the close box: ask, disconnect, end
				sShell.close();
			}});
		fileMenuItem.setMenu(fileMenu);
		
		
		// Zum Fenster hinzufuegen
		sShell.setMenuBar(menuBar);
		
		// Listener fuer das Ende
		sShell.addShellListener(new ShellAdapter() {

			// Closing is vetoed when the program panel's closeAll returns true. Otherwise the
			// network is disconnected and System.exit ends the process from inside the listener.
			// The close box and the Beenden menu item both come through here.
			public void shellClosed(ShellEvent e) {
				if(tabItemProgram.closeAll())
				{
					e.doit = false;
				}
				else
				{
					netHandler.disconnect();
					System.exit(0);
				}
			}});
	}

	/**
	 * The toolbar is created as a child of the banner, so the banner has to exist first; setLeft
	 * then places it on the banner's left side.
	 */
	private void createCBanner() {
		cBanner = new CBanner(getShell(), SWT.NONE);
		createToolBar();
		cBanner.setLeft(toolBar);
	}

	/**
	 * Toolbar indices follow creation order: 0 new, 1 open, 2 save, 3 save as, 4 separator, 5
	 * start, 6 start loop, 7 halt, 8 separator, 9 sync. setFileSystemIconsState and
	 * updateSpecificTabItemSettings address items by these numbers, so inserting or moving an item
	 * shifts them.
	 */
	private void createToolBar() {
		toolBar = new ToolBar(cBanner, SWT.NONE);
		ToolItem newToolItem = new ToolItem(toolBar, SWT.PUSH);
		newToolItem.setText("");
		newToolItem.setToolTipText("Neu");
		newToolItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "File.png")));
		ToolItem openToolItem = new ToolItem(toolBar, SWT.PUSH);
		// Open, save and save-as are created now to fix indices 1 to 3 and are configured at the
		// end of this method.
		ToolItem saveToolItem = new ToolItem(toolBar, SWT.PUSH);
		ToolItem saveAsToolItem = new ToolItem(toolBar, SWT.PUSH);
		new ToolItem(toolBar, SWT.SEPARATOR);
		ToolItem startToolItem = new ToolItem(toolBar, SWT.PUSH);
		startToolItem.setToolTipText("Start");
		startToolItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "Right1.png")));
		ToolItem startLoopToolItem = new ToolItem(toolBar, SWT.PUSH);
		// Halt sits at index 7, which updateSpecificTabItemSettings never toggles, so it stays
		// enabled on every tab.
		ToolItem haltToolItem = new ToolItem(toolBar, SWT.PUSH);
		
		
		
		haltToolItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "Error.png")));
		haltToolItem.setToolTipText("Halt");
		startLoopToolItem.setToolTipText("Start (Endlosschleife)");
		startLoopToolItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "Right1b.png")));
		startLoopToolItem.setText("");
		startLoopToolItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) 
			{
				// Same action as the loop entry in the Programm menu: it always runs the program
				// panel with 1000.
				tabItemProgram.parseProgramAndRun(1000, setHandler.getData().cmdPassw);
			}});
		
		new ToolItem(toolBar, SWT.SEPARATOR);
		// Sync button at index 9; syncEvent only acts on the transport-object and camera tabs.
		ToolItem syncToolItem = new ToolItem(toolBar, SWT.PUSH);
		
		syncToolItem.setText("");
		syncToolItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "Refresh.png")));
		syncToolItem.setToolTipText("Synchronisieren");
		
		syncToolItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				syncEvent();
			}});
		
		
		haltToolItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) 
			{
				// Like the menu entry, halting always goes to the program panel.
				tabItemProgram.immediateHalt();
			}});
		
		startToolItem.addSelectionListener(new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) {
				startEvent();
			}});
		newToolItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				newEvent();
			}});
		openToolItem.setText("");
		openToolItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "Open.png")));
		openToolItem.setToolTipText("Öffnen");
		openToolItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				openEvent();
			}});
		saveToolItem.setText("");
		saveToolItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "Save.png")));
		saveToolItem.setToolTipText("Speichern");
		saveToolItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				saveEvent();
			}});
		saveAsToolItem.setToolTipText("Speichern unter");
		saveAsToolItem.setImage(new Image(Display.getCurrent(), this.getClass().getResourceAsStream(PathHelp.specDirIconSep() + "Save_As.png")));
		saveAsToolItem.addSelectionListener(new SelectionListener(){

			public void widgetDefaultSelected(SelectionEvent e) {}

			public void widgetSelected(SelectionEvent e) {
				saveAsEvent();
			}});
	}

	/**
	 * FILL alignment plus grabbing excess space in both directions makes the tab folder take all
	 * room the toolbar and status strip leave. The panels must exist before the TabItems below,
	 * and SWT only accepts a control in setControl when its parent is the tab folder, which is why
	 * createTabItems passes tabFolder.
	 */
	private void createTabFolder() {
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		tabFolder = new TabFolder(getShell(), SWT.NONE);
		tabFolder.setLayoutData(gridData);
		createTabItems();
		
		// Only user tab changes reach this listener. Nothing calls updateSpecificTabItemSettings
		// during construction, so every toolbar item starts enabled until the first tab change.
		tabFolder.addSelectionListener(new SelectionAdapter(){

			public void widgetSelected(SelectionEvent e) 
			{
				updateSpecificTabItemSettings();	
			}});
		
		// Tabs are added in TAB_PRG to TAB_CAM order, which the constants rely on.
		TabItem programTab = new TabItem(tabFolder, SWT.NONE);
		programTab.setText("Programm");
		programTab.setControl(tabItemProgram);
		TabItem transObjTab = new TabItem(tabFolder, SWT.NONE);
		transObjTab.setText("Transportobjekte");
		transObjTab.setControl(tabItemTransObj);
		TabItem obsDefTab = new TabItem(tabFolder, SWT.NONE);
		obsDefTab.setText("Hindernisse");
		obsDefTab.setControl(tabItemObsDef);
		TabItem manualTab = new TabItem(tabFolder, SWT.NONE);
		manualTab.setText("Manuell");
		manualTab.setControl(tabItemManual);
		TabItem camTab = new TabItem(tabFolder, SWT.NONE);
		camTab.setText("Kamera");
		camTab.setControl(tabItemCam);
	}

	/**
	 * With a null layout each child keeps the fixed location and size set below: canvas at x 10,
	 * connection text at x 80, status text at x 350 and robot position at x 650, all on the top
	 * row.
	 */
	private void createComposite() {
		composite = new Composite(getShell(), SWT.NONE);
		composite.setLayout(null);
		createCanvas();
		connectionLabel = new Label(composite, SWT.NONE);
		connectionLabel.setText("Nicht verbunden");
		connectionLabel.setLocation(new Point(80, 0));
		connectionLabel.setSize(new Point(133, 13));
		positionLabel = new Label(composite, SWT.NONE);
		positionLabel.setSize(new Point(300, 15));
		positionLabel.setLocation(new Point(650, 0));
		positionLabel.setText("");
		
		statusbarLabel = new Label(composite, SWT.NONE);
		statusbarLabel.setSize(new Point(300, 15));
		statusbarLabel.setLocation(new Point(350, 0));
		statusbarLabel.setText("");
		
		// The camera and obstacle panels write into this shared label, and
		// updateSpecificTabItemSettings clears it on each tab change.
		tabItemCam.setStatusbarLabel(statusbarLabel);
		tabItemObsDef.setStatusbarLabel(statusbarLabel);
	}

	/**
	 * The canvas is 60 by 22 pixels, enough for three 16-pixel circles with 4-pixel gaps.
	 */
	private void createCanvas() {
		canvas = new Canvas(composite, SWT.NONE);
		canvas.setLocation(new Point(10, 0));
		canvas.setToolTipText("Konnektivität von CMD, SQL und FTP");
		canvas.setSize(new Point(60, 22));
		canvas.addPaintListener(new PaintListener(){

			public void paintControl(PaintEvent e) {
				// Draws through a GC created on the canvas rather than the event's GC and disposes
				// it at the end of the handler. Each circle is green when its cached flag is true
				// and red otherwise.
				GC gc = new GC(canvas);
				Color green = sShell.getDisplay().getSystemColor(SWT.COLOR_GREEN);
				Color red = sShell.getDisplay().getSystemColor(SWT.COLOR_RED);
				gc.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
				int diameter = 16;
				int space = 4;
				boolean border = true;
				if(bConnectionCmd)
				{
					gc.setBackground(green);
				}
				else
				{
					gc.setBackground(red);
				}
				gc.fillOval(0, 0, diameter, diameter);
				// The extent of "A" is reused to centre all three letters. With diameter 16, a
				// letter p.x wide sits at 8 - p.x/2 inside its circle.
				Point p = gc.stringExtent("A");
				// The transparent flag lets the green or red fill show behind the letter.
				gc.drawString("C", diameter/2 - p.x/2, diameter/2 - p.y/2, true);
				if(border)
				{
					gc.drawOval(0, 0, diameter, diameter);
				}
				if(bConnectionSql)
				{
					gc.setBackground(green);
				}
				else
				{
					gc.setBackground(red);
				}
				// The second circle starts at diameter + space = 20 and the third at 2*(16+4) =
				// 40, so the last outline ends at x 56, inside the 60-pixel canvas.
				gc.fillOval(diameter+space, 0, diameter, diameter);
				gc.drawString("S", diameter+space + diameter/2 - p.x/2, diameter/2 - p.y/2, true);
				if(border)
				{
					gc.drawOval(diameter+space, 0, diameter, diameter);
				}
				if(bConnectionFtp)
				{
					gc.setBackground(green);
				}
				else
				{
					gc.setBackground(red);
				}
				gc.fillOval(2*(diameter+space), 0, diameter, diameter);
				gc.drawString("F", 2*(diameter+space) + diameter/2 - p.x/2, diameter/2 - p.y/2, true);
				if(border)
				{
					gc.drawOval(2*(diameter+space), 0, diameter, diameter);
				}
				gc.dispose();
			}});
	}

	public Shell getShell()
	{
		return sShell;
	}

	/**
	 * syncExec blocks the caller until the display thread has run this. The flags are refreshed
	 * first because the redraw and the menu update both read them.
	 */
	public void connectionNotification() 
	{
		sShell.getDisplay().syncExec(new Runnable(){

			public void run() {
				checkConnectionStates();
				canvas.redraw();
				updateConnectionMenuItems();
			}});
	}

	public void dynamicCommandSelect(String cmd, int line) 
	{
		// The line is stored before the command is checked, so a rejected or unknown command still
		// overwrites the saved line.
		dynCmdSelectLine = line;
		// Each accepted command switches to the tab that can pick the value and keeps that tab as
		// dynCmdSelect. Calling setSelection from code does not fire the folder's selection
		// listener, so updateSpecificTabItemSettings does not cancel the selection just started; a
		// later click on another tab does.
		if(cmd.equals("settransobj"))
		{
			// When the transport-object panel refuses, the method returns without switching tabs,
			// and dynCmdSelect keeps whatever it held before.
			if(tabItemTransObj.isDynamicCmdPossible())
			{
				// Tab mit Index 1 ist der, welcher die Transportobjekte angibt
				tabFolder.setSelection(TAB_TRANSOBJ);
				dynCmdSelect = tabItemTransObj;
			}
			else
			{
				return;
			}
		}
		else if(cmd.equals("camif"))
		{
			// In diesem Tab ist es erlaubt
			tabFolder.setSelection(TAB_CAM);
			dynCmdSelect = tabItemCam;
		}
		else if(cmd.equals("moveposition") || cmd.equals("offset") ||
				cmd.equals("defineobstaclecircle") || cmd.equals("defineobstaclerect"))
		{
			// These four commands all go to the obstacle panel without any precondition.
			tabFolder.setSelection(TAB_OBSDEF);
			dynCmdSelect = tabItemObsDef;
		}
		else if(cmd.equals("loadbitmap") || cmd.equals("savebitmap"))
		{	
			// Bitmap load and save go to the obstacle panel only when it reports that bitmap
			// selection is possible.
			if(tabItemObsDef.isBitmapSelectionPossible())
			{
				// Hindernis-Tab anzeigen
				tabFolder.setSelection(TAB_OBSDEF);
				dynCmdSelect = tabItemObsDef;
			}
			else
			{
				return;
			}
		}
		else
		{
			// Any other command is ignored; nothing switches and no selection starts.
			return;
		}
							 					
		// Reached only through one of the accepted branches, so dynCmdSelect is never null here.
		// Each of the three panels is assigned to this DynamicCmdSelector field, so each one
		// implements that interface.
		dynCmdSelect.startDynamicCmdSelect(cmd);
	}

	public void stopDynamicCommandSelect(String cmd) 
	{
		// The program panel gets the finished command text plus the line saved earlier. For
		// example, after dynamicCommandSelect("camif", 12), this calls
		// replaceDynamicSelectedCommand(cmd, 12).
		tabItemProgram.replaceDynamicSelectedCommand(cmd, dynCmdSelectLine);
		// Cleared before switching back. setSelection from code does not fire the folder listener
		// anyway, so no cancel runs for this switch.
		dynCmdSelect = null;
		// Programm-Tab anzeigen
		tabFolder.setSelection(TAB_PRG);
	}
	
	/**
	 * Every ID is printed to standard output. IDs of 128 and above go to reactToError, lower ones
	 * to reactToMessage; ID 128 itself has no case there and shows as "Unbekannter Fehler 128".
	 */
	public void messageEvent(final Message msg)
	{
		sShell.getDisplay().syncExec(new Runnable(){

			public void run() 
			{
				System.out.println("MessageID - " + msg.getID());
				// Fehler, nicht erfolgt
				if(msg.getID() >= 128)
				{
					reactToError(msg);
				}
				// Erinnerung, eine Aktion soll gestartet werden
				else
				{
					reactToMessage(msg);
				}
			}});
	}

	/**
	 * Only IDs 1, 2 and 3 are handled; any other ID below 128 is ignored silently.
	 */
	private void reactToMessage(Message msg) 
	{
		switch(msg.getID())
		{
			// Roboterposition
			case 1:
			{
				// Each coordinate is rounded with Math.round before display, so 12.5 shows as 13,
				// and the same rounded values go to the manual panel.
				positionLabel.setText("Roboter-Position X: " + Math.round(msg.getfParam1()) + " Y: " + Math.round(msg.getfParam2())
						+ " Z: " + Math.round(msg.getfParam3()));
				tabItemManual.setPosition(Math.round(msg.getfParam1()), Math.round(msg.getfParam2()), Math.round(msg.getfParam3()));
				break;
			}
			// Kamerabild aktualisieren
			case 2:
			{
				tabItemCam.refreshCamPic();
				break;
			}
			// Hindernistabelle aktualisieren
			case 3:
			{
				tabItemObsDef.refreshTable();
				break;
			}
		}
	}
	
	/**
	 * IDs 129 to 136 each have a fixed message. Anything else, including 128 and IDs above 136,
	 * falls to the default and shows the raw number.
	 */
	private void reactToError(Message msg) 
	{
		switch(msg.getID())
		{
			case 129:
			{
				MsgBox.showError("Roboter: Zielposition generell nicht anfahrbar!");
				break;
			}
			case 130:
			{
				MsgBox.showError("Roboter: An der Zielposition befindet sich ein Hindernis!");
				break;
			}
			case 131:
			{
				MsgBox.showError("Roboter: Kein Weg zur angegebenen Zielposition gefunden!");
				break;
			}
			case 132:
			{
				MsgBox.showError("Roboter: Bewegung nicht möglich!");
				break;
			}
			case 133:
			{
				MsgBox.showError("Roboter: Datei öffnen nicht möglich!");
				break;
			}
			case 134:
			{
				MsgBox.showError("Roboter: Min. eine Position der linearen Bewegung nicht anfahrbar!");
				break;
			}
			case 135:
			{
				MsgBox.showError("Roboter: Transportobjekt existiert nicht!");
				break;
			}
			case 136:
			{
				MsgBox.showError("Roboter: Authentifizierung für Command Verbindung fehlgeschlagen!");
				break;
			}
			// Unerwarteter Fehler
			default:
			{
				MsgBox.showError("Roboter: Unbekannter Fehler " + msg.getID());
			}
		}
	}
	
	private void checkConnectionStates()
	{
		// XOR is true only when the cached flag and the live state differ. For example, cached Cmd
		// true with isCmdConnected false gives cmdChanged true, the flag flips to false, and the
		// manual panel gets connectionDisrupted.
		boolean cmdChanged = bConnectionCmd ^ netHandler.isCmdConnected();
		boolean sqlChanged = bConnectionSql ^ netHandler.isSqlConnected();
		boolean ftpChanged = bConnectionFtp ^ netHandler.isFtpConnected();
		
		// Wenn sich der cmd Status geändert hat
		if(cmdChanged)
		{
			bConnectionCmd = !bConnectionCmd;
			if(bConnectionCmd)
			{
				tabItemManual.connectionEstablished();
			}
			else
			{
				tabItemManual.connectionDisrupted();
			}
		}
		
		// Wenn sich der sql Status geändert hat
		if(sqlChanged)
		{
			bConnectionSql = !bConnectionSql;
			if(bConnectionSql)
			{
				tabItemTransObj.connectionEstablished();
			}
			else
			{
				tabItemTransObj.connectionDisrupted();
			}
		}
		
		// Nur dann, wenn sich der FTP Status geändert hat
		if(ftpChanged)
		{
			bConnectionFtp = !bConnectionFtp;
			if(bConnectionFtp)
			{
				tabItemObsDef.connectionEstablished();
			}
			else
			{
				tabItemObsDef.connectionDisrupted();
			}
		}
		
		// The camera panel needs both Cmd and FTP, so it is re-evaluated whenever either changes.
		// With Cmd up, FTP coming up gives connectionEstablished; an SQL-only change leaves the
		// camera panel untouched.
		if(ftpChanged || cmdChanged)
		{
			// Wenn Cam Tab sich zeichnen soll
			if(bConnectionFtp && bConnectionCmd)
			{
				tabItemCam.connectionEstablished();
			}
			else
			{
				tabItemCam.connectionDisrupted();
			}
		}
		
		// Wenn alles connected ist
		if(bConnectionFtp && bConnectionSql && bConnectionCmd)
		{
			connectionLabel.setText("Verbunden");
		}
		// Wenn nichts connected ist
		else if(!bConnectionFtp && !bConnectionSql && !bConnectionCmd)
		{
			connectionLabel.setText("Nicht verbunden");
		}
		// Sonst zumindest noch etwas
		else
		{
			connectionLabel.setText("Teilweise verbunden");
		}
	}
	
	/**
	 * Führt das Ereignis "Neu" aus
	 */
	private void newEvent() 
	{
		// The manual and camera tabs have no case, so "Neu" does nothing there.
		// setFileSystemIconsState disables toolbar buttons 0 to 3 on those tabs, but the Datei
		// menu entries stay enabled and simply reach this no-op.
		switch(tabFolder.getSelectionIndex())
		{
			case TAB_PRG:
			{
				tabItemProgram.newFile();
				return;
			}
			case TAB_TRANSOBJ:
			{
				tabItemTransObj.clickBNew();
				return;
			}
			case TAB_OBSDEF:
			{
				tabItemObsDef.newPicture();
				return;
			}
		}			
	}
	
	
	/**
	 * Führt das Ereignis "Öffnen" aus
	 */
	private void openEvent() 
	{
		// Same dispatch as newEvent: program loads a file, transport objects load from a folder,
		// obstacles load locally, and the other tabs do nothing.
		switch(tabFolder.getSelectionIndex())
		{
			case TAB_PRG:
			{
				tabItemProgram.loadFile();
				return;
			}
			case TAB_TRANSOBJ:
			{
				tabItemTransObj.loadFromFolder();
				return;
			}
			case TAB_OBSDEF:
			{
				tabItemObsDef.loadLocal();
				return;
			}
		}		
	}
	
	/**
	 * Führt das Ereignis "Speichern" aus
	 */
	private void saveEvent() 
	{
		switch(tabFolder.getSelectionIndex())
		{
			case TAB_PRG:
			{
				tabItemProgram.saveFile();
				return;
			}
			case TAB_TRANSOBJ:
			{
				tabItemTransObj.saveAllIntoFolder();
				return;
			}
			case TAB_OBSDEF:
			{
				tabItemObsDef.saveLocal();
				return;
			}
		}			
	}
	
	/**
	 * Führt das Ereignis "Speichern als" aus
	 */
	private void saveAsEvent() 
	{
		switch(tabFolder.getSelectionIndex())
		{
			case TAB_PRG:
			{
				tabItemProgram.saveFileAs();
				return;
			}
			case TAB_TRANSOBJ:
			{
				// On the transport-object tab, "Speichern unter" calls the same saveAllIntoFolder
				// as "Speichern".
				tabItemTransObj.saveAllIntoFolder();
				return;
			}
			case TAB_OBSDEF:
			{
				tabItemObsDef.saveLocalAs();
				return;
			}
		}			
	}
	
	/**
	 * Wird die selektierte Ansicht synchronisiert
	 */
	private void syncEvent()
	{
		// Only the transport-object and camera tabs react, which matches
		// updateSpecificTabItemSettings enabling the sync button on just those two tabs.
		switch(tabFolder.getSelectionIndex())
		{
			case TAB_TRANSOBJ:
			{
				tabItemTransObj.clickBSync();
				return;
			}
			case TAB_CAM:
			{
				tabItemCam.sendImageRequest();
				return;
			}
		}
	}
	
	/**
	 * Wird die selektierte Ansicht gestartet
	 */
	private void startEvent()
	{
		// The program tab parses and runs its program with 0 as the first argument. The manual tab
		// skips parsing and puts a PRG_START command with the configured password straight onto
		// the network command queue. Other tabs do nothing, in line with the start button being
		// enabled only on these two tabs.
		switch(tabFolder.getSelectionIndex())
		{
			case TAB_PRG:
			{
				tabItemProgram.parseProgramAndRun(0, setHandler.getData().cmdPassw);
				return;
			}
			case TAB_MAN:
			{
				netHandler.getComQueue().enqueue(new Command(NetPack.PRG_START, 0, setHandler.getData().cmdPassw));
				return;
			}
		}
	}
	
	/**
	 * Tab Items werden erstellt
	 */
	private void createTabItems() 
	{
		// All panels take tabFolder as parent so createTabFolder can attach them with setControl.
		// The status label does not exist yet at this point; createComposite passes it to the
		// camera and obstacle panels afterwards. The manual panel is the only one built without a
		// reference to this window.
		tabItemProgram = new TabItemProgram(this, tabFolder, SWT.NONE, netHandler);
		tabItemProgram.setShell(getShell());
		
		tabItemTransObj = new TabItemTransObj(this, tabFolder, SWT.NONE, netHandler);
		tabItemObsDef = new TabItemObsDef(this, sShell.getDisplay(), tabFolder, SWT.NONE, netHandler);
		
		tabItemManual = new TabItemManual(tabFolder, SWT.NONE, netHandler);
		tabItemCam = new TabItemCam(this, sShell.getDisplay(), tabFolder, SWT.NONE, netHandler);
	}
	
	/**
	 * Connection Menupunkte werden nach aktuellem Verbindungsstatus konfiguriert
	 */
	private void updateConnectionMenuItems()
	{
		// Indices 0 to 2 are Command, SQL, FTP in creation order. A connect entry is enabled only
		// while its link is down and a disconnect entry only while it is up. This runs only from
		// connectionNotification, so until the first notification all six entries are enabled.
		this.connectMenu.getItem(0).setEnabled(!bConnectionCmd);
		this.connectMenu.getItem(1).setEnabled(!bConnectionSql);
		this.connectMenu.getItem(2).setEnabled(!bConnectionFtp);
		this.disconnectMenu.getItem(0).setEnabled(bConnectionCmd);
		this.disconnectMenu.getItem(1).setEnabled(bConnectionSql);
		this.disconnectMenu.getItem(2).setEnabled(bConnectionFtp);
	}		
	
	/**
	 * Hier werden die Ansichten sobald eines neuen Reiters aktiviert werden spezifisch eingestellt
	 */
	final void updateSpecificTabItemSettings()
	{
		// Indizes der einzelnen Menüpunkte der Toolbar
		final int iPrgStart = 5;
		// The numbers 5, 6 and 9 are the start, start-loop and sync positions in createToolBar's
		// creation order; index 7 (halt) is never touched here.
		final int iPrgStartLoop = 6;
		final int iSync = 9;
		
		// Status-Leiste loeschen
		try
		{
			statusbarLabel.setText("");
		}
		catch(Exception e)
		{
			
		}

		if(dynCmdSelect != null)
		{
			// A tab change means the user left the panel that was picking a value, so the
			// selection is cancelled and forgotten. The program line is then never replaced.
			dynCmdSelect.cancelDynamicCmdSelect();
			dynCmdSelect = null;
			System.out.println("Abgebrochen");
		}
		// This also runs when the tab being selected is the transport-object tab itself.
		if(tabItemTransObj.isEditing())
		{
			tabItemTransObj.clickBDelete();
		}
		switch(tabFolder.getSelectionIndex())
		{
			case TAB_PRG:
			{	
				setFileSystemIconsState(true);
				toolBar.getItem(iPrgStart).setEnabled(true);
				toolBar.getItem(iPrgStartLoop).setEnabled(true);
				toolBar.getItem(iSync).setEnabled(false);
				break;
			}
			case TAB_TRANSOBJ:
			{	
				setFileSystemIconsState(true);
				toolBar.getItem(iPrgStart).setEnabled(false);
				toolBar.getItem(iPrgStartLoop).setEnabled(false);
				toolBar.getItem(iSync).setEnabled(true);
				break;
			}
			case TAB_OBSDEF:
			{
				setFileSystemIconsState(true);
				toolBar.getItem(iPrgStart).setEnabled(false);
				toolBar.getItem(iPrgStartLoop).setEnabled(false);
				toolBar.getItem(iSync).setEnabled(false);
				break;
			}
			case TAB_MAN:
			{
				setFileSystemIconsState(false);
				toolBar.getItem(iPrgStart).setEnabled(true);
				toolBar.getItem(iPrgStartLoop).setEnabled(false);
				toolBar.getItem(iSync).setEnabled(false);
				break;
			}
			case TAB_CAM:
			{
				setFileSystemIconsState(false);
				toolBar.getItem(iPrgStart).setEnabled(false);
				toolBar.getItem(iPrgStartLoop).setEnabled(false);
				toolBar.getItem(iSync).setEnabled(true);
				break;
			}
		}
	}
	
	/**
	 * Stellt alle Dateimanagment-Icons der Toolbar auf "deaktiviert" oder "aktiviert"
	 * @param bActive Setzt entweder auf aktiviert oder eben deaktiviert
	 */
	private void setFileSystemIconsState(boolean bActive)
	{
		// Neu- Offen- Speichern- Unter speichern
		toolBar.getItem(0).setEnabled(bActive);
		toolBar.getItem(1).setEnabled(bActive);
		toolBar.getItem(2).setEnabled(bActive);
		toolBar.getItem(3).setEnabled(bActive);
	}
}
