/*
 * Camera tab that shows the last received picture on a 640x480 canvas and reports pixel position
 * and brightness in a status label. Aktualisieren queues an image request on the network handler's
 * command queue, and refreshCamPic pulls cam.jpg over FTP and swaps the displayed image. While a
 * dynamic command selection is active, a press and a release on the canvas define a centre point
 * and a size. The brightness at that centre then picks the trailing pair of the CamIf(...) string
 * sent to mainShell.
 */
package gui;

import java.io.File;

import network.Command;
import network.NetPack;
import network.NetworkHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import other.DynamicCmdSelector;
import other.PathHelp;

/*
 * Kamera-Komponente der IFControl-GUI
 */
public class TabItemCam extends Composite implements DynamicCmdSelector {
	private Display dDisplay = null;

	private Canvas cCanvas = null;
	private Button bRefresh = null;

	private Label lFiller1 = null;
	private Label lFiller2 = null;
	private Label statLbl = null;

	/**
	 * The current picture drawn by the paint listener; refreshCamPic replaces and disposes it.
	 */
	private Image img = null;
	private NetworkHandler netHandler = null;

	private Composite cComp = null;

	/**
	 * Press point of the current drag, read by mouseUp and mouseMove.
	 */
	private Point pClick = null;

	private MainShell mainShell = null;

	/**
	 * Kept so that cancelDynamicCmdSelect can restore the refresh button to the connection state.
	 */
	boolean bConnected = false;
	boolean bIsDynCmdSelect = false;

	/**
	 * TabItemCam Der Konstruktor
	 * 
	 * @param display
	 *            Display-Objekt
	 * @param parent
	 *            Eltern-Objekt
	 * @param style
	 *            Style-Bits
	 * @param netH
	 *            NetworkHandler
	 */
	public TabItemCam(MainShell mainSh, Display display, Composite parent,
			int style, NetworkHandler netH) {
		super(parent, style);
		mainShell = mainSh;
		dDisplay = display;
		// Loaded before initialize because the paint listener draws img from the first paint
		// onward.
		img = new Image(dDisplay, PathHelp.specFileStdCam());
		netHandler = netH;
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		GridLayout gridLayout = new GridLayout();
		// In three columns, fillers spanning two rows on both sides centre the canvas, and cComp
		// lands in the middle column of the second row, under the canvas.
		gridLayout.numColumns = 3;
		this.setLayout(gridLayout);

		lFiller1 = new Label(this, SWT.NONE);
		GridData gridDataF = new GridData();
		gridDataF.grabExcessHorizontalSpace = true;
		gridDataF.grabExcessVerticalSpace = true;
		gridDataF.verticalSpan = 2;
		lFiller1.setLayoutData(gridDataF);

		cCanvas = new Canvas(this, SWT.NONE);
		cCanvas.setSize(640, 480);
		cCanvas.setCursor(new Cursor(dDisplay, SWT.CURSOR_CROSS));

		GridData gridData1 = new GridData();
		gridData1.horizontalAlignment = GridData.FILL;
		gridData1.verticalAlignment = GridData.FILL;
		gridData1.widthHint = 640;
		gridData1.heightHint = 480;
		cCanvas.setLayoutData(gridData1);

		cCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(img, 0, 0);
			}
		});

		cCanvas.addMouseListener(new MouseListener() {
			public void mouseDoubleClick(MouseEvent e) {
			}

			public void mouseDown(MouseEvent e) {
				if (bIsDynCmdSelect)
					pClick = new Point(e.x, e.y);
			}

			public void mouseUp(MouseEvent e) {
				if (bIsDynCmdSelect) {
					// The midpoint of press and release becomes the centre, and s is half the
					// summed x and y distances; for example, press (100,40) and release (140,60)
					// give 120,50,30.
					int x = (e.x + pClick.x) / 2;
					int y = (e.y + pClick.y) / 2;
					int s = (Math.abs(e.x - pClick.x) + Math.abs(e.y - pClick.y)) / 2;
					int m = getColor(x, y);
					statLbl.setText("");
					String str = "" + x + "," + y + "," + s + ",";
					// Brightness above 50 percent picks 100,20, otherwise 0,20. A mid-grey of 128
					// gives 50 and so takes 0,20, which turns the drag above into
					// CamIf(120,50,30,0,20).
					if (m > 50)
						str += "100,20";
					else
						str += "0,20";
					stopDynamicCmdSelect(str);
				}
			}
		});

		cCanvas.addMouseMoveListener(new MouseMoveListener() {
			public void mouseMove(MouseEvent e) {
				if (bIsDynCmdSelect && pClick != null) {
					int s = (Math.abs(e.x - pClick.x) + Math
							.abs(e.y - pClick.y)) / 2;
					// S appears only during a selection drag, because showStatusText drops it when
					// s is 0.
					showStatusText(e.x, e.y, getColor(e.x, e.y), s);
				} else
					showStatusText(e.x, e.y, getColor(e.x, e.y), 0);
			}
		});

		lFiller2 = new Label(this, SWT.NONE);
		// Layout data is not shared, so the second filler gets its own copy of gridDataF.
		lFiller2.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, true, 1, 2));

		cComp = new Composite(this, SWT.NONE);
		FillLayout fillLayout = new FillLayout();
		fillLayout.type = SWT.VERTICAL;
		fillLayout.spacing = 8;
		GridData gridData2 = new GridData();
		gridData2.horizontalAlignment = GridData.CENTER;
		gridData2.verticalAlignment = GridData.BEGINNING;
		cComp.setLayoutData(gridData2);
		cComp.setLayout(fillLayout);

		bRefresh = new Button(cComp, SWT.NONE);
		bRefresh.setText("   Aktualisieren   ");
		bRefresh.setFont(new Font(Display.getDefault(), "Tahoma", 12, SWT.NORMAL));

		bRefresh.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sendImageRequest();
			}
		});
	}

	public void connectionEstablished() {
		bConnected = true;
		bRefresh.setEnabled(true);
	}

	public void connectionDisrupted() {
		bConnected = false;
		bRefresh.setEnabled(false);
	}

	/**
	 * Helligkeit eines Bildpunkts zurückgeben
	 * 
	 * @param x
	 *            X-Index
	 * @param y
	 *            Y-Index
	 * @return Helligkeit in Prozent (0-100), 0 bei Fehler
	 */
	public int getColor(int x, int y) {
		try {
			int p = img.getImageData().getPixel(x, y);
			int r = p & 0xff;
			int g = (p >> 8) & 0xff;
			int b = (p >> 16) & 0xff;
			// The channel sum is averaged and scaled to percent: 255,255,255 gives 255/2.55 = 100.
			// Coordinates outside the image make getPixel throw, which falls through to 0.
			return (int)((r + g + b)/3.0/2.55);
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * Beschreibungs-Label übergeben
	 * 
	 * @param stat
	 *            Statusbar-Label
	 */
	public void setStatusbarLabel(Label stat) {
		// Must be set before the mouse moves over the canvas, because the move and up handlers
		// write to statLbl.
		statLbl = stat;
	}

	/**
	 * Anforderung an Server, ein Bild zu übertragen.
	 */
	public void sendImageRequest() {
		// Only queues the request and returns; nothing here reloads the picture.
		netHandler.getComQueue().enqueueFirst(
				new Command(NetPack.IMAGEREQUEST));
	}

	/**
	 * Kamera-Bild anzeigen
	 */
	public void refreshCamPic() {

		String sPic = "cam.jpg";
		String sPath = PathHelp.specDirImageSep() + sPic;

		File f = new File(sPath);
		// Deleting the old copy first means a failed transfer leaves no file, so the Image load
		// below throws instead of showing a stale picture again.
		if (f.exists())
			f.delete();

		netHandler.getFTPModule().receiveFile(sPic, PathHelp.specDirImageSep());

		try {
			Image old = img;
			// The old image is disposed only after the new one loads; on failure, img keeps the
			// previous picture.
			img = new Image(dDisplay, sPath);
			old.dispose();
			cCanvas.redraw();
		} catch (Exception e) {
			System.out.println("Fehlerhaftes Cam-Bild");
		}
	}

	/* (Kein Javadoc)
	 * @see other.DynamicCmdSelector#cancelDynamicCmdSelect()
	 */
	public void cancelDynamicCmdSelect() {
		bIsDynCmdSelect = false;
		// The refresh button comes back only if still connected.
		bRefresh.setEnabled(bConnected);
	}

	/* (Kein Javadoc)
	 * @see other.DynamicCmdSelector#startDynamicCmdSelect(java.lang.String)
	 */
	public void startDynamicCmdSelect(String cmd) {
		bIsDynCmdSelect = true;
		// The refresh button stays disabled for the whole selection.
		bRefresh.setEnabled(false);
	}
	
	private void stopDynamicCmdSelect(String sel) {
		// Leaves selection mode before handing the result to mainShell.
		cancelDynamicCmdSelect();
		mainShell.stopDynamicCommandSelect("CamIf(" + sel + ")");
	}
	
	private void showStatusText(int x, int y, int c, int s) {
		String str = "X: " + x + ", Y: " + y + ", F: " + c;
		if (s > 0)
			str += ", S: " + s;
		statLbl.setText(str);
	}
}
