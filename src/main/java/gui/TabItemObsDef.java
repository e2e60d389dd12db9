/*
 * An SWT page that lets the user paint grayscale obstacles into a 512x512 image, keep that image
 * on disk or on the robot over FTP, and pick positions, shapes or bitmap names for commands that
 * another window is building. A mouse press on the canvas stores a start point in the Obstacle
 * helper, and the release either fills a rectangle or circle into img with the gray level from
 * tColor, or turns the points into a parameter string for mainShell. The gray strip writes twice
 * the chosen gray value into tColor, and drawObstacle halves it back. The bitmap table lists the
 * robot's .bmp files, and its buttons are enabled only while connected. During a command selection
 * the tool and table buttons stay disabled until stopDynamicCmdSelect or cancelDynamicCmdSelect
 * runs.
 */
package gui;

import java.io.File;

import network.Command;
import network.NetPack;
import network.NetworkHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import other.DynamicCmdSelector;
import other.MsgBox;
import other.PathHelp;

/**
 * Klasse zur Festlegung von Hindernissen
 */
public class TabItemObsDef extends Composite implements DynamicCmdSelector {
	private Display dDisplay = null;
	private Canvas cCanvas = null;
	private Canvas cColor = null;
	private Image img = null;
	/**
	 * Holds the pixel points of the shape being drawn: params 0 and 1 are the press point, 2 and 3
	 * the release point.
	 */
	private Obstacle oObstacle = null;
	private Group gColor = null;
	private Group gPics = null;
	private Group gCanvas = null;
	private Group gDrawInfo = null;
	Text tColor = null;
	private Label statLbl = null;
	private Button bLoadFTP = null;
	private Button bSaveFTP = null;
	private Button bDelete = null;
	private Button bUsePic = null;
	private Button bDrawRect = null;
	private Button bDrawCircle = null;
	Table tTable = null;
	private Composite cBtnComp = null;
	private MainShell mainShell = null;
	private NetworkHandler netHandler = null;
	private boolean bStart;
	boolean bChangeColor = true;
	/**
	 * Cleared by loadLocal and set again by each canvas press, so a release that arrives before
	 * any new press on the canvas draws nothing.
	 */
	private boolean bDraw = true;
	private boolean bRect;
	private boolean bCircle;
	private boolean bClick;
	/**
	 * Local file used by saveLocal; a length of one or less counts as unset, which makes saveLocal
	 * ask for a name.
	 */
	private String sPath = "";
	/**
	 * Last gray value clicked in the strip, 0 to 255, shown doubled in tColor.
	 */
	int iColor = 0;
	boolean bIsDynCmdSelect = false;
	boolean bConnected = false;
	boolean bLoadBitmapSelect = false;
	String sDynCmdSelect = "";

	public TabItemObsDef(MainShell mainSh, Display display, Composite parent,
			int style, NetworkHandler netH) {
		super(parent, style);
		mainShell = mainSh;
		dDisplay = display;
		netHandler = netH;
		bStart = true;
		// initialize() must run first, because setGroupBoxState below uses the buttons and table
		// it creates.
		initialize();
		img = new Image(display, PathHelp.specFileObsImg());
		oObstacle = new Obstacle();
		setRect();
		// The page starts as if disconnected, so the robot file controls are off until
		// connectionEstablished.
		setGroupBoxState(false);
	}

	/**
	 * Erzeugt die Bedienelemente dieser Seite
	 */
	private void initialize() {
		createCanvasGroup();
		createColorGroup();
		createDrawInfoGroup();
		createPicsGroup();
		addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				adjustGroupBoxSize();
			}
		});
	}

	private void createCanvasGroup() {
		gCanvas = new Group(this, SWT.NONE);
		gCanvas.setText("Arbeitsraum");
		cCanvas = new Canvas(gCanvas, SWT.NONE);
		cCanvas.setSize(512, 512);
		cCanvas.setLocation(15, 20);
		cCanvas.setCursor(new org.eclipse.swt.graphics.Cursor(dDisplay,
				SWT.CURSOR_CROSS));
		cCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// On the first paint the canvas is filled black and that area is copied into img;
				// every later paint just draws img.
				if (bStart) {
					e.gc.setBackground(dDisplay
							.getSystemColor(SWT.COLOR_BLACK));
					e.gc.fillRectangle(0, 0, 512, 512);
					e.gc.copyArea(img, 0, 0);
					bStart = false;
				} else {
					e.gc.drawImage(img, 0, 0);
				}
			}
		});
		cCanvas.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				// In point-only selections (MovePosition, Offset) both tool flags are false, so no
				// start point is stored and only the release point counts.
				if (!bIsDynCmdSelect || bRect || bCircle) {
					oObstacle.setParam(0, e.x);
					oObstacle.setParam(1, e.y);
					bClick = true;
					bDraw = true;
				}
			}

			public void mouseUp(MouseEvent e) {
				if (bIsDynCmdSelect) {
					if (bRect) {
						// Canvas pixels map to robot coordinates at twice the scale, origin at the
						// centre and y pointing up: pixel (256,256) is (0,0) and pixel (0,0) is
						// (-512,512).
						int x1 = 2 * e.x - 512;
						int y1 = 512 - 2 * e.y;
						int x2 = 2 * oObstacle.getParam(0) - 512;
						int y2 = 512 - 2 * oObstacle.getParam(1);
						// The result is the corner with the smallest x and largest y, which is the
						// top-left in robot coordinates. Press at (100,100), release at (200,150)
						// gives x1=-112, y1=212, x2=-312, y2=312, so "-312,312,<gray>,ka,200,100".
						int x = 0;
						if (x1 < x2) {
							x = x1;
						} else {
							x = x2;
						}
						int y = 0;
						if (y1 > y2) {
							y = y1;
						} else {
							y = y2;
						}
						int l = Math.abs(x1 - x2);
						int b = Math.abs(y1 - y2);
						stopDynamicCmdSelect(x + "," + y + "," + tColor.getText() + ",ka," + l
								+ "," + b);
					} else if (bCircle) {
						// The press point is the centre; r is measured in canvas pixels from
						// centre to release point. Press (256,256), release (259,260) gives
						// "0,0,<gray>,ka,5".
						int x = 2 * oObstacle.getParam(0) - 512;
						int y = 512 - 2 * oObstacle.getParam(1);
						double dX2 = Math.pow(e.x - oObstacle.getParam(0), 2);
						double dY2 = Math.pow(e.y - oObstacle.getParam(1), 2);
						long r = Math.round(Math.sqrt(dX2 + dY2));
						stopDynamicCmdSelect(x + "," + y + "," + tColor.getText() + ",ka," + r);
					} else {
						int x = 2 * e.x - 512;
						int y = 512 - 2 * e.y;
						stopDynamicCmdSelect(x + "," + y + "," + tColor.getText() + ",ka");
					}
					bClick = false;
				} else {
					// Outside a selection one of the tool flags is always set, because the
					// constructor and cancelDynamicCmdSelect both call setRect, so the type is
					// always R or C here.
					oObstacle.setParam(2, e.x);
					oObstacle.setParam(3, e.y);
					if (bRect) {
						oObstacle.setType('R');
					} else if (bCircle) {
						oObstacle.setType('C');
					}
					bClick = false;
					drawObstacle();
				}
			}
		});
		cCanvas.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				String sPos = null;
				// While a circle is being dragged the status shows the pixel radius; otherwise it
				// shows robot coordinates. statLbl must have been set through setStatusbarLabel
				// before the pointer moves over the canvas.
				if (bClick && bCircle) {
					double dX2 = Math.pow(e.x - oObstacle.getParam(0), 2);
					double dY2 = Math.pow(e.y - oObstacle.getParam(1), 2);
					double dRadius = Math.sqrt(dX2 + dY2);
					sPos = "Radius: " + (int) dRadius;
				} else {
					sPos = "X: " + (2 * e.x - 512) + ", Y: " + (512 - 2 * e.y);
				}
				statLbl.setText(sPos);
			}
		});
		gCanvas.setBounds(new org.eclipse.swt.graphics.Rectangle(160, 10, 542,
				548));
	}

	private void createDrawInfoGroup() {
		gDrawInfo = new Group(this, SWT.NONE);
		gDrawInfo.setText("Werkzeugwahl");
		bDrawRect = new Button(gDrawInfo, SWT.NONE);
		bDrawRect.setBounds(new org.eclipse.swt.graphics.Rectangle(10, 50, 114,
				25));
		bDrawRect.setText("Rechteck");
		bDrawRect.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setRect();
			}
		});
		bDrawCircle = new Button(gDrawInfo, SWT.NONE);
		bDrawCircle.setBounds(new org.eclipse.swt.graphics.Rectangle(10, 90,
				114, 25));
		bDrawCircle.setText("Kreis");
		bDrawCircle.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setCircle();
			}
		});
		gDrawInfo.setBounds(new org.eclipse.swt.graphics.Rectangle(10, 370,
				134, 188));
	}

	private void createColorGroup() {
		gColor = new Group(this, SWT.NONE);
		gColor.setText("Farbe");
		tColor = new Text(gColor, SWT.BORDER);
		tColor.setBounds(new org.eclipse.swt.graphics.Rectangle(35, 296, 62, 19));
		tColor.setText("0");
		tColor.setEditable(false);
		cColor = new Canvas(gColor, SWT.NONE);
		cColor.setSize(100, 256);
		cColor.setLocation(16, 32);
		cColor.setBackground(dDisplay.getSystemColor(SWT.COLOR_BLACK));
		cColor.setCursor(new org.eclipse.swt.graphics.Cursor(dDisplay,
				SWT.CURSOR_CROSS));
		cColor.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				GC gc = e.gc;
				// Row 255-i is painted with gray i, so the top row is white (255) and the bottom
				// row black (0); each Color is disposed right after its line.
				for (int i = 0; i < 256; i++) {
					Color c = new Color(dDisplay, i, i, i);
					gc.setForeground(c);
					gc.drawLine(0, 255 - i, 100, 255 - i);
					c.dispose();
				}
				gc.setForeground(dDisplay.getSystemColor(SWT.COLOR_BLACK));
				gc.drawRectangle(0, 0, 99, 256);
			}
		});
		cColor.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				// A click at y=55 picks gray 200, which tColor shows as "400" once the pointer
				// leaves.
				iColor = 255 - e.y;
				// Freezes the live preview below until the pointer re-enters the strip, so the
				// clicked value is not overwritten while moving away.
				bChangeColor = false;
			}

			public void mouseUp(MouseEvent e) {
			}
		});
		cColor.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				if (bChangeColor) {
					tColor.setText(Integer.toString(2 * (255 - e.y)));
				}
			}
		});
		cColor.addMouseTrackListener(new MouseTrackAdapter() {
			public void mouseEnter(MouseEvent e) {
				bChangeColor = true;
			}

			public void mouseExit(MouseEvent e) {
				// On leaving the strip, tColor goes back to the last clicked value, undoing
				// whatever the hover preview showed.
				tColor.setText(Integer.toString(2 * iColor));
			}
		});
		gColor.setBounds(new org.eclipse.swt.graphics.Rectangle(10, 10, 134,
				350));
	}

	private void createPicsGroup() {
		gPics = new Group(this, SWT.NONE);
		gPics.setText("Roboterspeicher");
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gPics.setLayout(gridLayout);

		FillLayout fillLayout = new FillLayout();
		fillLayout.type = SWT.VERTICAL;
		fillLayout.spacing = 8;
		GridData gridData1 = new GridData();
		gridData1.horizontalAlignment = GridData.FILL;
		gridData1.verticalAlignment = GridData.CENTER;
		cBtnComp = new Composite(gPics, SWT.NONE);
		cBtnComp.setLayoutData(gridData1);
		cBtnComp.setLayout(fillLayout);
		bLoadFTP = new Button(cBtnComp, SWT.NONE);
		bLoadFTP.setText("<");
		bLoadFTP.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				loadFTP();
			}
		});
		bSaveFTP = new Button(cBtnComp, SWT.NONE);
		bSaveFTP.setText(">");
		bSaveFTP.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				saveFTP();
			}
		});
		Label lFiller = new Label(cBtnComp, SWT.NONE);
		lFiller.setText("");
		bDelete = new Button(cBtnComp, SWT.NONE);
		bDelete.setText("Löschen");
		bDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				clickBDelete();
			}
		});
		Label lFiller2 = new Label(cBtnComp, SWT.NONE);
		lFiller2.setText("");
		bUsePic = new Button(cBtnComp, SWT.NONE);
		bUsePic.setText("Verwenden");
		bUsePic.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				clickUsePic();
			}
		});
		createTable();
		gPics.setBounds(new org.eclipse.swt.graphics.Rectangle(717, 10, 220,
				548));
	}

	private void createTable() {
		TableColumn tcPic;

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		tTable = new org.eclipse.swt.widgets.Table(gPics, SWT.FULL_SELECTION);
		tTable.setHeaderVisible(true);
		tTable.setLinesVisible(true);
		tTable.setFont(new org.eclipse.swt.graphics.Font(Display.getDefault(),
				"Tahoma", 10, SWT.NORMAL));
		tTable.setLayoutData(gridData);
		tcPic = new org.eclipse.swt.widgets.TableColumn(tTable, SWT.NONE);
		tcPic.setText("Bildname");
		tcPic.setWidth(320);
		tcPic.setResizable(false);
		tTable.setSortColumn(tcPic);
		tTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (bIsDynCmdSelect) {
					// In a bitmap selection, clicking a row ends it with the name, for example
					// "LoadBitmap(map1,true)" or "SaveBitmap(map1)".
					String s = tTable.getItem(tTable.getSelectionIndex())
							.getText(0);
					if (bLoadBitmapSelect) {
						stopDynamicCmdSelect(s + ",true");
					} else {
						stopDynamicCmdSelect(s);
					}
				}
			}
		});
		// Runs during construction too, so the table is filled from the FTP module before any
		// connection is reported.
		refreshTable();
	}

	/**
	 * Setzt einen Label, in dem die aktuelle Position des Mauszeigers angezeigt
	 * wird
	 * 
	 * @param stat
	 *            Label, in dem die Position angezeigt wird
	 */
	public void setStatusbarLabel(Label stat) {
		statLbl = stat;
	}

	/**
	 * Wird aufgerufen, nachdem eine neue Verbindung zum Roboter aufgebaut
	 * wurde.
	 */
	public void connectionEstablished() {
		bConnected = true;
		setGroupBoxState(true);
		refreshTable();
	}

	/**
	 * Wird aufgerufen, nachdem die Verbindung zum Roboter getrennt wurde.
	 */
	public void connectionDisrupted() {
		bConnected = false;
		setGroupBoxState(false);
	}

	/**
	 * Erzeugt ein neues Bild in der Arbeitsoberfläche.
	 */
	public void newPicture() {
		// Drawing goes into img; the paint listener shows it on the canvas.
		GC gContext = new GC(img);
		gContext.setBackground(dDisplay.getSystemColor(SWT.COLOR_BLACK));
		gContext.fillRectangle(0, 0, 512, 512);
		gContext.dispose();
		// Clearing sPath makes the next saveLocal ask for a file name.
		cCanvas.redraw();
		sPath = "";
	}

	/**
	 * Läd eine Bilddatei von Lokal.
	 */
	public void loadLocal() {
		bDraw = false;
		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
		fileDialog.setText("Bild laden");
		fileDialog.setFilterExtensions(new String[] { "*.bmp", "*.*" });
		String path = fileDialog.open();
		if (path == null) {
			return;
		}
		// The old image is disposed only after the new one is created, so the canvas always has a
		// valid img.
		Image old = img;
		img = new Image(dDisplay, path);
		old.dispose();
		cCanvas.redraw();
		sPath = path;
	}

	/**
	 * Speichert das aktuelle Bild Lokal ab. Greift dabei auf saveLocalAs()
	 * zurück, falls noch kein Pfad bekannt ist.
	 */
	public void saveLocal() {
		if (sPath.length() <= 1) {
			saveLocalAs();
		} else {
			savePictureLocal(sPath);
		}
	}

	/**
	 * Öffnet einen Dateidialog, in dem der Benutzer den Dateinamen zum
	 * Speichern des aktuellen Bildes wählt, und speichert das Bild dort ab.
	 */
	public void saveLocalAs() {
		FileDialog fileDialog = new FileDialog(getShell(), SWT.SAVE);
		fileDialog.setText("Bild speichern");
		fileDialog.setFilterExtensions(new String[] { "*.bmp", "*.*" });
		String path = fileDialog.open();
		if (path != null) {
			sPath = path;
			savePictureLocal(sPath);
		}
	}

	/**
	 * Läd ein Bild per FTP vom Roboter
	 */
	public void loadFTP() {
		if (tTable.getSelectionIndex() < 0) {
			return;
		}
		// Table rows show names without extension, so ".bmp" is added back; the local sPath here
		// hides the field, so loading from the robot leaves the local save path as it was.
		String sPic = tTable.getItem(tTable.getSelectionIndex()).getText() + ".bmp";
		String sPath = PathHelp.specDirImageSep() + sPic;
		// A copy already in the local image folder is reused; the file is fetched only when it
		// does not exist there.
		if (!new File(sPath).exists()) {
			netHandler.getFTPModule().receiveFile(sPic,
					PathHelp.specDirImageSep());
		}
		try {
			Image old = img;
			// If the file cannot be read as an image, the exception comes before old.dispose(), so
			// img keeps the previous picture.
			img = new Image(dDisplay, sPath);
			old.dispose();
			cCanvas.redraw();
		} catch (Exception e) {
			MsgBox.showError("Dieses Bild kann nicht angezeigt werden!");
		}
	}

	/**
	 * Speichert das aktuelle Bild per FTP auf dem Roboter
	 */
	public void saveFTP() {
		InputDialog dlg = new InputDialog(getShell());
		dlg.setText("Bitte Dateinamen eingeben:");
		String sName = dlg.open();
		// Names shorter than two characters cancel the upload.
		if (sName.length() < 2) {
			return;
		}
		String sPath = PathHelp.specDirImageSep() + sName + ".bmp";
		// The image is first written into the local image folder, which then also serves as the
		// cache that loadFTP reads from.
		savePictureLocal(sPath);
		netHandler.getFTPModule().uploadFile(sPath);
		refreshTable();
	}

	/**
	 * Stellt ein, dass Rechtecke gezeichnet werden.
	 */
	public void setRect() {
		bRect = true;
		bCircle = false;
	}

	/**
	 * Stellt ein, dass Kreise gezeichnet werden.
	 */
	public void setCircle() {
		bCircle = true;
		bRect = false;
	}

	public boolean isBitmapSelectionPossible() {
		if (tTable.getItemCount() > 0) {
			return true;
		}
		return false;
	}

	public void cancelDynamicCmdSelect() {
		// Returns to the rectangle tool and to the button state that matches the connection.
		bIsDynCmdSelect = false;
		setRect();
		setToolButtonsState(true);
		setGroupBoxState(bConnected);
	}

	public void startDynamicCmdSelect(String cmd) {
		bIsDynCmdSelect = true;
		// Canvas selections leave the table disabled; bitmap selections disable the buttons but
		// enable the table for picking a name.
		boolean canvas = false;
		if (cmd.equals("moveposition")) {
			sDynCmdSelect = "MovePosition";
			bCircle = false;
			bRect = false;
			canvas = true;
		} else if (cmd.equals("offset")) {
			sDynCmdSelect = "Offset";
			bCircle = false;
			bRect = false;
			canvas = true;
		} else if (cmd.equals("defineobstaclecircle")) {
			sDynCmdSelect = "DefineObstacleCircle";
			setCircle();
			canvas = true;
		} else if (cmd.equals("defineobstaclerect")) {
			sDynCmdSelect = "DefineObstacleRect";
			setRect();
			canvas = true;
		} else if (cmd.equals("loadbitmap")) {
			sDynCmdSelect = "LoadBitmap";
			bLoadBitmapSelect = true;
		} else if (cmd.equals("savebitmap")) {
			sDynCmdSelect = "SaveBitmap";
			bLoadBitmapSelect = false;
		}
		setToolButtonsState(false);
		setGroupBoxState(false);
		if (!canvas) {
			tTable.setEnabled(true);
		}
	}

	public void refreshTable() {
		boolean bSel = false;
		String selName = "";
		try {
			// With nothing selected, getItem(-1) throws and bSel stays false. The selection is
			// remembered by the item's toString text and chosen again after reloading.
			selName = tTable.getItem(tTable.getSelectionIndex()).toString();
			bSel = true;
		} catch (Exception e) {
		}
		tTable.removeAll();
		String[] sFiles = netHandler.getFTPModule().listFiles();
		try {
			for (int i = 0; i < sFiles.length; i++) {
				// Only .bmp files are listed, cut at the last dot: "map1.bmp" becomes "map1". An
				// exception while listing is caught and keeps whatever rows were added by then.
				if (sFiles[i].endsWith(".bmp")) {
					TableItem ti = new TableItem(tTable, SWT.NONE);
					ti.setText(sFiles[i].substring(0, sFiles[i].lastIndexOf(".")));
				}
			}
		} catch (Exception e) {
		}
		for (int n = 0; n < tTable.getItemCount(); n++) {
			if (bSel && tTable.getItem(n).toString().equals(selName)) {
				tTable.setSelection(n);
				break;
			}
		}
	}

	final void stopDynamicCmdSelect(String sel) {
		cancelDynamicCmdSelect();
		// Wraps the parameters in the command name, for example "MovePosition(0,0,400,ka)", after
		// cancelDynamicCmdSelect has restored the page.
		mainShell.stopDynamicCommandSelect(sDynCmdSelect + "(" + sel + ")");
	}

	final void clickBDelete() {
		if (tTable.getSelectionIndex() < 0) {
			return;
		}
		if (MsgBox.showYesNoQuestion("Wollen Sie dieses Bild wirklich löschen?")) {		
			String sPic = tTable.getItem(tTable.getSelectionIndex()).getText();
			netHandler.getFTPModule().deleteFile(sPic + ".bmp");
			// The row is removed directly instead of calling refreshTable, so the list is not
			// reloaded from the robot.
			tTable.remove(tTable.getSelectionIndex());
		}
	}
	
	final void clickUsePic() {
		if (tTable.getSelectionIndex() < 0) {
			return;
		}
		String sPic = tTable.getItem(tTable.getSelectionIndex()).getText();
		// The robot is asked to load the bitmap by its name without extension.
		netHandler.getComQueue().enqueue(new Command(NetPack.LOAD_BITMAP, 0, sPic));
	}

	private void drawObstacle() {
		if (!bDraw) {
			return;
		}
		int iCValue = 0;
		try {
			// tColor holds twice the gray level (0 to 510), so it is halved here: "400" gives gray
			// 200. Values outside 0 to 255 are clamped and tColor and iColor are set to match.
			iCValue = Integer.parseInt(tColor.getText()) / 2;
		} catch (NumberFormatException e) {
			MsgBox.showError("Kein gültiger Höhenwert!");
			return;
		}
		if (iCValue < 0) {
			iColor = 0;
			iCValue = iColor;
			tColor.setText("0");
		}
		if (iCValue > 255) {
			iColor = 255;
			iCValue = iColor;
			tColor.setText("510");
		}
		org.eclipse.swt.graphics.Color cColor = new org.eclipse.swt.graphics.Color(
				dDisplay, iCValue, iCValue, iCValue);
		GC gContext = new GC(img);
		gContext.setBackground(cColor);
		if (oObstacle.getType() == 'R') {
			// The rectangle spans from the press point to the release point, using their
			// differences as width and height.
			gContext.fillRectangle(oObstacle.getParam(0), oObstacle.getParam(1),
					oObstacle.getParam(2) - oObstacle.getParam(0), oObstacle
							.getParam(3)
							- oObstacle.getParam(1));
		} else if (oObstacle.getType() == 'C') {
			double dX2 = Math.pow(oObstacle.getParam(2) - oObstacle.getParam(0), 2);
			double dY2 = Math.pow(oObstacle.getParam(3) - oObstacle.getParam(1), 2);
			double dRadius = Math.sqrt(dX2 + dY2);
			// The oval is the circle's bounding square around the press point. Press (100,100),
			// release (103,104) gives radius 5, so a 10x10 square at (95,95).
			gContext.fillOval(oObstacle.getParam(0) - (int) dRadius,
					oObstacle.getParam(1) - (int) dRadius, 2 * (int) dRadius, 2 * (int) dRadius);
		}
		// Drawn into img, so the obstacle stays across repaints and savePictureLocal writes it.
		gContext.dispose();
		cColor.dispose();
		cCanvas.redraw();
	}

	private void savePictureLocal(String path) {
		ImageLoader iLoader = new ImageLoader();
		// Only the current image is saved, always as BMP, whatever extension the path has.
		iLoader.data = new ImageData[] { img.getImageData() };
		iLoader.save(path, SWT.IMAGE_BMP);
	}
	
	private void setGroupBoxState(boolean enabled) {
		bLoadFTP.setEnabled(enabled);
		bSaveFTP.setEnabled(enabled);
		bDelete.setEnabled(enabled);
		bUsePic.setEnabled(enabled);
		tTable.setEnabled(enabled);
	}

	private void setToolButtonsState(boolean enabled) {
		bDrawRect.setEnabled(enabled);
		bDrawCircle.setEnabled(enabled);
	}

	final void adjustGroupBoxSize() {
		// Any width beyond 732 goes to the robot file group: a page 1000 wide makes it 268 wide. A
		// narrower page leaves its size unchanged.
		int extraWidth = getSize().x - 732;
		if (extraWidth > 0) {
			gPics.setSize(extraWidth, gPics.getSize().y);
		}
	}

	/**
	 * A shape's type, 'R' or 'C', and four ints: press x and y, then release x and y, in canvas
	 * pixels. getParam and setParam accept indexes 0 to 3 only.
	 */
	private class Obstacle {
		char cType;
		int iParam[] = new int[4];

		public char getType() {
			return cType;
		}

		public int getParam(int iIndex) {
			return iParam[iIndex];
		}

		public void setType(char pType) {
			cType = pType;
		}

		public void setParam(int iIndex, int iValue) {
			iParam[iIndex] = iValue;
		}
	}
}
