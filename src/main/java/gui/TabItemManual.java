/*
 * Builds an SWT panel for driving a robot by hand and turns each operator action into a Command
 * placed on the queue of the NetworkHandler passed to the constructor. Four groups share a
 * two-column grid. They hold the positions of modules 2, 3 and 4; robot targets in Cartesian or
 * spherical form, together with speed, gripper and motion options; module velocities; and module
 * accelerations. For each module value a Scale and a Text are kept in step. Releasing the mouse on
 * a scale writes the scaled number into the text and sends it. A Setzen button validates the text
 * through checkText, moves the scale to match and sends the parsed value. The owner reports
 * connection changes through connectionEstablished and connectionDisrupted, which enable or
 * disable the controls, and pushes the reported robot position in through setPosition.
 */
package gui;

import network.Command;
import network.NetPack;
import network.NetworkHandler;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Text;

import other.MsgBox;

/**
 * Diese Klasse stellt alle Bedienelemente für das Verschieben der Module zur Verfügung.
 * Sie ist in Form eines SWT-Composites realisiert.
 */
public class TabItemManual extends Composite {
	private Group group = null;
	private Group group1 = null;
	private Group group2 = null;
	private Group group3 = null;
	private Label label = null;
	private Label label1 = null;
	/**
	 * Module 2 controls: home button, position scale, position text and Setzen button; the scale
	 * and text fields are package-visible while the buttons are private.
	 */
	private Button bHome2 = null;
	Scale sPos2 = null;
	Text tPos2 = null;
	private Button bPos2 = null;
	private Label label2 = null;
	private Label label3 = null;
	private Button bHome3 = null;
	Scale sPos3 = null;
	Text tPos3 = null;
	private Button bPos3 = null;
	private Label label4 = null;
	private Label label5 = null;
	private Button bHome4 = null;
	Scale sPos4 = null;
	Text tPos4 = null;
	private Button bPos4 = null;
	private Label label8 = null;
	private Label label9 = null;
	/**
	 * Velocity controls per module; each scale stores an integer count of a fixed step, which the
	 * listeners scale back to the displayed unit.
	 */
	Scale sVel2 = null;
	Text tVel2 = null;
	private Button bVel2 = null;
	private Label label11 = null;
	private Label label12 = null;
	Scale sVel3 = null;
	Text tVel3 = null;
	private Button bVel3 = null;
	private Label label13 = null;
	private Label label14 = null;
	Scale sVel4 = null;
	Text tVel4 = null;
	private Button bVel4 = null;
	private Label label6 = null;
	private Label label7 = null;
	/**
	 * Acceleration controls, built like the velocity ones but with different step sizes.
	 */
	Scale sAcc2 = null;
	Text tAcc2 = null;
	private Button bAcc2 = null;
	private Label label10 = null;
	private Label label15 = null;
	Scale sAcc3 = null;
	Text tAcc3 = null;
	private Button bAcc3 = null;
	private Label label16 = null;
	private Label label17 = null;
	Scale sAcc4 = null;
	Text tAcc4 = null;
	private Button bAcc4 = null;
	private Label label18 = null;
	private Label label19 = null;
	/**
	 * Cartesian target fields, filled by setPosition and read by the bPos handler.
	 */
	Text tPosX = null;
	private Label label20 = null;
	Text tPosY = null;
	private Label label21 = null;
	Text tPosZ = null;
	private Button bPos = null;
	private Label label22 = null;
	private Label label23 = null;
	/**
	 * Spherical target fields; tPosZb is overwritten with the Cartesian Z text whenever
	 * setPosition runs.
	 */
	Text tPosRad = null;
	private Label label24 = null;
	Text tPosAlpha = null;
	private Label label25 = null;
	private Text tPosZb = null;
	private Button bPosb = null;
	private Label label26 = null;
	private Label label27 = null;
	/**
	 * Percentage field that is read only when bMotionSpeed is pressed.
	 */
	Text tMotionSpeed = null;
	private Button bMotionSpeed = null;
	private Button bGripOpen = null;
	private Button bGripClose = null;
	private Label label28 = null;
	private Label label29 = null;
	/**
	 * Checkboxes whose combined state forms the MOTION_PARAM word sent by updateMotionParam.
	 */
	private Button chLinear = null;
	private Button chIntell = null;
	private Label label30 = null;
	private Label label31 = null;
	private Composite composite = null;
	private Composite composite2 = null;
	/** Objekt-Referenz auf den Netzwerk-Handler. */
	NetworkHandler netHandler = null;
	
	/**
	 * @param parent Übergeordnetes Composite
	 * @param style SWT-Stil
	 * @param netH Netzwerk-Handler, über den Befehle versendet werden
	 */
	public TabItemManual(Composite parent, int style, NetworkHandler netH) {
		super(parent, style);

		netHandler = netH;
		
		// initValues writes into Text widgets that only exist after initialize has created them,
		// so swapping these two calls would dereference null fields.
		initialize();
		initValues();
	}

	/**
	 * initialize
	 * Setzt grundlegende Eigenschaften dieses Widgets.
	 */
	private void initialize() {
		// Two equal-width columns hold the four groups in creation order: positions top left,
		// robot top right, velocities bottom left, accelerations bottom right.
		GridLayout gridLayout = new GridLayout();		
		gridLayout.numColumns = 2;
		gridLayout.horizontalSpacing = 15;
		gridLayout.verticalSpacing = 15;
		gridLayout.makeColumnsEqualWidth = true;
		this.setLayout(gridLayout);
		
		//Gruppen erzeugen
		this.createGroup();
		this.createGroup1();
		this.createGroup2();
		this.createGroup3();
		
		// Sets an initial pixel size once all children have been created.
		this.setSize(new Point(952, 532));
	}

	/**
	 * createGroup
	 * Erzeugt die Gruppe für die Anzeige und Darstellung der Modulpositionen
	 */
	private void createGroup() {
		// Every control gets its own GridData instance even when the settings match, because SWT
		// layout data must not be shared between controls.
		GridData gridData26 = new GridData();
		gridData26.grabExcessVerticalSpace = true;
		gridData26.verticalAlignment = GridData.CENTER;
		GridData gridData25 = new GridData();
		gridData25.grabExcessVerticalSpace = true;
		gridData25.verticalAlignment = GridData.CENTER;
		GridData gridData24 = new GridData();
		gridData24.grabExcessVerticalSpace = true;
		gridData24.verticalAlignment = GridData.CENTER;
		GridData gridData15 = new GridData();
		gridData15.horizontalAlignment = GridData.FILL;
		GridData gridData14 = new GridData();
		gridData14.horizontalAlignment = GridData.FILL;
		GridData gridData13 = new GridData();
		gridData13.grabExcessHorizontalSpace = true;
		gridData13.horizontalAlignment = GridData.FILL;
		GridData gridData12 = new GridData();
		gridData12.horizontalAlignment = GridData.CENTER;
		gridData12.verticalAlignment = GridData.END;
		GridData gridData11 = new GridData();
		gridData11.horizontalAlignment = GridData.CENTER;
		gridData11.verticalAlignment = GridData.END;
		GridData gridData10 = new GridData();
		gridData10.horizontalAlignment = GridData.CENTER;
		gridData10.verticalAlignment = GridData.END;
		GridData gridData9 = new GridData();
		gridData9.horizontalAlignment = GridData.FILL;
		GridData gridData8 = new GridData();
		gridData8.horizontalAlignment = GridData.FILL;
		gridData8.verticalAlignment = GridData.END;
		GridData gridData7 = new GridData();
		gridData7.horizontalAlignment = GridData.FILL;
		GridData gridData6 = new GridData();
		gridData6.horizontalAlignment = GridData.FILL;
		gridData6.verticalAlignment = GridData.END;
		GridData gridData5 = new GridData();
		gridData5.horizontalAlignment = GridData.FILL;
		GridData gridData4 = new GridData();
		gridData4.horizontalAlignment = GridData.FILL;
		gridData4.verticalAlignment = GridData.END;
		// Three columns per axis: the first row holds name, range label and home button, the
		// second holds scale, text field and Setzen button.
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.numColumns = 3;
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		group = new Group(this, SWT.NONE);
		group.setLayoutData(gridData);
		group.setLayout(gridLayout1);
		group.setText("Modulpositionen");
		label = new Label(group, SWT.NONE);
		label.setText("Vertikale Linearachse");
		label.setLayoutData(gridData24);
		label.setFont(new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD));
		label1 = new Label(group, SWT.NONE);
		label1.setText("-200 - 0 mm");
		label1.setLayoutData(gridData10);
		this.bHome2 = new Button(group, SWT.NONE);
		this.bHome2.setText("Referenzfahrt");
		this.bHome2.setLayoutData(gridData4);
		// Homing is triggered on mouse release rather than on selection, so only a mouse click on
		// the button sends the HOME command.
		this.bHome2.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e) {
				homeModule(2);
			}
		});
		// A Scale has SWT's default minimum of 0, so this 0..200 range is shifted by -200 in the
		// listener to represent -200..0 mm, with page steps of 20 mm.
		this.sPos2 = new Scale(group, SWT.NONE);
		this.sPos2.setMaximum(200);
		this.sPos2.setPageIncrement(20);
		this.sPos2.setLayoutData(gridData13);
		this.sPos2.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e) {
				// Example: selection 150 gives x = -50, the text shows -50.0 and the module
				// receives posToMeter(-50) = -0.05 m.
				int x = sPos2.getSelection() - 200;
				tPos2.setText(""+x+".0");
				moveModule(2, posToMeter(x));
			};
		});
		this.tPos2 = new Text(group,SWT.BORDER|SWT.RIGHT);
		this.bPos2 = new Button(group, SWT.NONE);
		this.bPos2.setText("Setzen");
		this.bPos2.setLayoutData(gridData5);
		this.bPos2.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Accepts -200..0. On any parse or range error checkText has already shown a
				// message box and returned Float.MAX_VALUE, which lies outside every range used
				// here, so the comparison below is an unambiguous error check.
				float x = checkText(tPos2.getText(), 0, -200);
				
				if(x == Float.MAX_VALUE)		// Eingabefehler?
					return;
				
				// Alles prima-Text ist eine gültige Zahl im geforderten Intervall
				
				sPos2.setSelection((int)x+200);
				moveModule(2, posToMeter(x));
			};
		});
		label2 = new Label(group, SWT.NONE);
		label2.setText("Horizontale Linearachse");
		label2.setLayoutData(gridData25);
		label2.setFont(new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD));
		label3 = new Label(group, SWT.NONE);
		label3.setText("0 - 400 mm");
		label3.setLayoutData(gridData11);
		this.bHome3 = new Button(group, SWT.NONE);
		this.bHome3.setText("Referenzfahrt");
		this.bHome3.setLayoutData(gridData6);
		this.bHome3.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e) {
				homeModule(3);
			}
		});
		// The horizontal axis maps the scale one to one: selection equals millimetres, 0..400,
		// with page steps of 40 mm.
		this.sPos3 = new Scale(group, SWT.NONE);
		this.sPos3.setMaximum(400);
		this.sPos3.setPageIncrement(40);
		this.sPos3.setLayoutData(gridData14);
		this.sPos3.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e) {
				int x = sPos3.getSelection();
				tPos3.setText(""+x+".0");
				moveModule(3, posToMeter(x));
			};
		});
		this.tPos3 = new Text(group,SWT.BORDER|SWT.RIGHT);
		this.bPos3 = new Button(group, SWT.NONE);
		this.bPos3.setText("Setzen");
		this.bPos3.setLayoutData(gridData7);
		this.bPos3.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// The two-argument checkText uses 0 as the lower bound, giving 0..400 mm.
				float x = checkText(tPos3.getText(), 400);
				
				if(x == Float.MAX_VALUE)		// Eingabefehler?
					return;
				
				// Alles prima-Text ist eine gültige Zahl im geforderten Intervall
				
				sPos3.setSelection((int)x);
				moveModule(3, posToMeter(x));
			};
		});
		label4 = new Label(group, SWT.NONE);
		label4.setText("Rotationsachse");
		label4.setLayoutData(gridData26);
		label4.setFont(new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD));
		label5 = new Label(group, SWT.NONE);
		label5.setText("-160 - 160°");
		label5.setLayoutData(gridData12);
		this.bHome4 = new Button(group, SWT.NONE);
		this.bHome4.setText("Referenzfahrt");
		this.bHome4.setLayoutData(gridData8);
		this.bHome4.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e) {
				homeModule(4);
			}
		});
		// A range of 0..320 with a start selection of 160 centres the knob; subtracting 160 in the
		// listener maps it to -160..160 degrees, and a page step is 32 degrees.
		this.sPos4 = new Scale(group, SWT.NONE);
		this.sPos4.setMinimum(0);
		this.sPos4.setMaximum(320);
		this.sPos4.setSelection(160);
		this.sPos4.setPageIncrement(32);
		this.sPos4.setLayoutData(gridData15);
		this.sPos4.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e) {
				// Example: selection 250 gives 90 degrees, shown as 90.0 and sent as posToRad(90)
				// ≈ 1.5708 rad.
				int x = sPos4.getSelection()-160;
				tPos4.setText(""+x+".0");
				moveModule(4, posToRad(x));
			};
		});
		this.tPos4 = new Text(group,SWT.BORDER|SWT.RIGHT);
		this.bPos4 = new Button(group, SWT.NONE);
		this.bPos4.setText("Setzen");
		this.bPos4.setLayoutData(gridData9);
		this.bPos4.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Bounds are passed as max 160, then min -160, matching the parameter order of
				// checkText.
				float x = checkText(tPos4.getText(), 160, -160);
				
				if(x == Float.MAX_VALUE)		// Eingabefehler?
					return;
				
				// Alles prima-Text ist eine gültige Zahl im geforderten Intervall
				
				sPos4.setSelection((int)x+160);
				moveModule(4, posToRad(x));
			};
		});
	}

	/**
	 * createGroup1
	 * Erzeugt die Gruppe welche zum Verfahren des Roboters (Greifhand)
	 * benötigt wird.
	 *  
	 */
	private void createGroup1()
	{
		// gridLayout5 arranges the inner speed composite, while the seven-column gridLayout4 below
		// lays out group1 itself.
		GridLayout gridLayout5 = new GridLayout();
		gridLayout5.numColumns = 3;
		GridData gridData56 = new GridData();
		gridData56.horizontalAlignment = GridData.CENTER;
		GridData gridData55 = new GridData();
		gridData55.horizontalAlignment = GridData.CENTER;
		GridData gridData54 = new GridData();
		gridData54.horizontalAlignment = GridData.CENTER;
		GridData gridData53 = new GridData();
		gridData53.horizontalSpan = 2;
		GridData gridData52 = new GridData();
		gridData52.horizontalSpan = 2;
		GridData gridData51 = new GridData();
		gridData51.horizontalAlignment = GridData.CENTER;
		GridData gridData50 = new GridData();
		gridData50.horizontalAlignment = GridData.CENTER;
		GridData gridData49 = new GridData();
		gridData49.grabExcessHorizontalSpace = true;
		gridData49.horizontalAlignment = GridData.CENTER;
		GridData gridData48 = new GridData();
		gridData48.horizontalSpan = 3;
		GridData gridData47 = new GridData();
		gridData47.horizontalSpan = 3;
		GridData gridData46 = new GridData();
		gridData46.horizontalSpan = 6;
		gridData46.grabExcessVerticalSpace = true;
		GridData gridData45 = new GridData();
		gridData45.horizontalSpan = 4;
		GridData gridData44 = new GridData();
		gridData44.horizontalSpan = 5;
		gridData44.grabExcessVerticalSpace = true;
		GridData gridData43 = new GridData();
		gridData43.horizontalAlignment = GridData.END;
		GridData gridData42 = new GridData();
		gridData42.horizontalAlignment = GridData.END;
		GridData gridData41 = new GridData();
		gridData41.horizontalAlignment = GridData.END;
		GridData gridData40 = new GridData();
		gridData40.horizontalSpan = 6;
		gridData40.grabExcessVerticalSpace = true;
		GridData gridData39 = new GridData();
		gridData39.horizontalSpan = 6;
		gridData39.grabExcessVerticalSpace = true;
		// Seven columns: each coordinate row is three label and text pairs plus a button. Headings
		// span six columns, and an empty filler Label takes the seventh so the next row starts at
		// column one.
		GridLayout gridLayout4 = new GridLayout();
		gridLayout4.numColumns = 7;
		GridData gridData2 = new GridData();
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.verticalAlignment = GridData.FILL;
		gridData2.horizontalAlignment = GridData.FILL;
		group1 = new Group(this, SWT.NONE);
		group1.setLayoutData(gridData2);
		group1.setLayout(gridLayout4);
		group1.setText("Roboter");
		this.label18 = new Label(group1, SWT.NONE);
		this.label18.setText("Position (kartesisches Koordinatensystem)");
		this.label18.setLayoutData(gridData39);
		this.label18.setFont(new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD));
		// Filler cell completing the heading row (6 + 1 columns).
		new Label(group1, SWT.NONE);
		this.label19 = new Label(group1, SWT.NONE);
		this.label19.setText("X:");
		this.label19.setLayoutData(gridData42);
		this.tPosX = new Text(group1,SWT.BORDER|SWT.RIGHT);
		this.label20 = new Label(group1, SWT.NONE);
		this.label20.setText("Y:");
		this.label20.setLayoutData(gridData41);
		this.tPosY = new Text(group1,SWT.BORDER|SWT.RIGHT);
		this.label21 = new Label(group1, SWT.NONE);
		this.label21.setText("Z:");
		this.label21.setLayoutData(gridData43);
		this.tPosZ = new Text(group1,SWT.BORDER|SWT.RIGHT);
		this.bPos = new Button(group1, SWT.NONE);
		this.bPos.setText("    Setzen    ");
		this.bPos.setLayoutData(gridData49);
		this.bPos.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// X and Y accept -500..500 and Z accepts 0..500. The fields are checked in turn
				// and the first failure returns, so nothing is sent unless all three are valid.
				float x = checkText(tPosX.getText(), 500, -500);
				
				if(x == Float.MAX_VALUE)		// Eingabefehler?
					return;
				
				// Alles prima-Text ist eine gültige Zahl im geforderten Intervall
				
				float y = checkText(tPosY.getText(), 500, -500);
				
				if(y == Float.MAX_VALUE)		// Eingabefehler?
					return;
				
				// Alles prima-Text ist eine gültige Zahl im geforderten Intervall
				
				float z = checkText(tPosZ.getText(), 500);
				
				if(z == Float.MAX_VALUE)		// Eingabefehler?
					return;
				
				// Alles prima-Text ist eine gültige Zahl im geforderten Intervall
				
				movePosition(x, y, z, "ka");
			};
		});
		this.label22 = new Label(group1, SWT.NONE);
		this.label22.setText("Position (sphärisches Koordinatensystem)");
		this.label22.setFont(new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD));
		this.label22.setLayoutData(gridData40);
		new Label(group1, SWT.NONE);
		this.label23 = new Label(group1, SWT.NONE);
		this.label23.setText("Rad:");
		this.tPosRad = new Text(group1,SWT.BORDER|SWT.RIGHT);
		this.label24 = new Label(group1, SWT.NONE);
		this.label24.setText("Alpha:");
		this.tPosAlpha = new Text(group1,SWT.BORDER|SWT.RIGHT);
		this.label25 = new Label(group1, SWT.NONE);
		this.label25.setText("    Z:");
		this.tPosZb = new Text(group1,SWT.BORDER|SWT.RIGHT);
		this.bPosb = new Button(group1, SWT.NONE);
		this.bPosb.setText("    Setzen    ");
		this.bPosb.setLayoutData(gridData50);
		this.bPosb.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Radius is limited to 100..520 and alpha to -180..180 degrees. Only alpha is
				// converted, so r and z reach movePosition unscaled while the angle goes out in
				// radians with mode "sa"; for example r 300, alpha 90, z 200 sends (300, ≈1.5708,
				// 200).
				float r = checkText(tPosRad.getText(), 520, 100);
				
				if(r == Float.MAX_VALUE)		// Eingabefehler?
					return;
				
				// Alles prima-Text ist eine gültige Zahl im geforderten Intervall
				
				float a = checkText(tPosAlpha.getText(), 180, -180);
				
				if(a == Float.MAX_VALUE)		// Eingabefehler?
					return;
				
				// Alles prima-Text ist eine gültige Zahl im geforderten Intervall
				
				float z = checkText(tPosZb.getText(), 500);
				
				if(z == Float.MAX_VALUE)		// Eingabefehler?
					return;
				
				// Alles prima-Text ist eine gültige Zahl im geforderten Intervall
				
				movePosition(r, posToRad(a), z, "sa");
			};
		});
		// This heading spans five columns and the Gripper heading beside it spans two, filling the
		// seven-column row.
		this.label26 = new Label(group1, SWT.NONE);
		this.label26.setText("Geschwindigkeit und Beschleunigung");
		this.label26.setFont(new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD));
		this.label26.setLayoutData(gridData44);
		this.label30 = new Label(group1, SWT.NONE);
		this.label30.setText("Gripper");
		this.label30.setFont(new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD));
		this.label30.setLayoutData(gridData52);
		// An inner three-column composite spanning four cells holds the percentage field and its
		// button; one filler label and the two-cell gripper composite complete the row.
		composite = new Composite(group1, SWT.NONE);
		composite.setLayout(gridLayout5);
		composite.setLayoutData(gridData45);
		this.label27 = new Label(composite, SWT.NONE);
		this.label27.setText("Prozentangabe:");
		this.label27.setLayoutData(gridData54);
		this.tMotionSpeed = new Text(composite,SWT.BORDER|SWT.RIGHT);
		this.tMotionSpeed.setLayoutData(gridData55);
		this.bMotionSpeed = new Button(composite, SWT.NONE);
		this.bMotionSpeed.setText("Setzen");
		this.bMotionSpeed.setLayoutData(gridData56);
		this.bMotionSpeed.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// Accepts 10 to 300 percent; dividing by 100 gives a factor of 0.1..3.0, so 150
				// sends 1.5.
				float m = checkText(tMotionSpeed.getText(), 300, 10);
				
				if(m == Float.MAX_VALUE)		// Eingabefehler?
					return;
				
				// Alles prima-Text ist eine gültige Zahl im geforderten Intervall
				
				setMotionSpeed(m / 100); // Prozent in Faktor umrechnen
			};
		});		
		new Label(group1, SWT.NONE);
		// A RowLayout with zero margins places the two gripper buttons side by side inside their
		// two-column cell.
		RowLayout rowLayout2 = new RowLayout();
		rowLayout2.marginBottom = 0;
		rowLayout2.marginLeft = 0;
		rowLayout2.marginRight = 0;
		rowLayout2.marginTop = 0;
		composite2 = new Composite(group1, SWT.NONE);
		composite2.setLayout(rowLayout2);
		composite2.setLayoutData(gridData53);
		this.bGripOpen = new Button(composite2, SWT.NONE);
		this.bGripOpen.setText("  Öffnen  ");
		// Opening and closing send the same GRIP command and differ only in the integer argument:
		// 0 here, 1 for the close button.
		this.bGripOpen.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				//erzeuge Befehlsobjekt für Greifhand öffnen
				netHandler.getComQueue().enqueue(new Command(NetPack.GRIP, 0, 0.0f));
			};
		});
		this.bGripClose = new Button(composite2, SWT.NONE);
		this.bGripClose.setText("Schließen");

		this.bGripClose.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				//erzeuge Befehlsobjekt für Greifhand schließen
				netHandler.getComQueue().enqueue(new Command(NetPack.GRIP, 1, 0.0f));
			};
		});
		this.label28 = new Label(group1, SWT.NONE);
		this.label28.setText("Bewegungsparameter");
		this.label28.setFont(new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD));
		this.label28.setLayoutData(gridData46);
		// Filler after the six-column heading, as in the rows above.
		new Label(group1, SWT.NONE);
		// This empty label occupies the first column, so the two checkboxes, each spanning three
		// columns, fill columns 2 to 7.
		this.label29 = new Label(group1, SWT.NONE);
		this.label29.setText("");
		this.chLinear = new Button(group1, SWT.CHECK);
		this.chLinear.setText("Lineare Bewegung");
		this.chLinear.setLayoutData(gridData47);
		// Each toggle resends the full parameter word built from both checkboxes, not only the one
		// that changed.
		this.chLinear.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				 updateMotionParam();
			}
		});
		this.chIntell = new Button(group1, SWT.CHECK);
		this.chIntell.setText("Alternative Wege zulässig");
		this.chIntell.setLayoutData(gridData48);
		// Starts selected, so the default word carries no PARAM_DIRECT bit; the word is sent only
		// once either box is toggled.
		this.chIntell.setSelection(true);
		this.chIntell.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				 updateMotionParam();
			}
		});
		// Another empty label, placed in a new grid row after the checkbox row.
		this.label30 = new Label(group1, SWT.NONE);
		this.label30.setText("");
	}

	/**
	 * createGroup2
	 * Erzeugt die Gruppe zur Anzeige und Darstellung der Modulgeschwindigkeiten.
	 */
	private void createGroup2()
	{
		GridData gridData29 = new GridData();
		gridData29.grabExcessVerticalSpace = true;
		GridData gridData28 = new GridData();
		gridData28.grabExcessVerticalSpace = true;
		GridData gridData27 = new GridData();
		gridData27.grabExcessVerticalSpace = true;
		GridData gridData23 = new GridData();
		gridData23.verticalAlignment = GridData.CENTER;
		GridData gridData22 = new GridData();
		gridData22.verticalAlignment = GridData.CENTER;
		GridData gridData21 = new GridData();
		gridData21.horizontalAlignment = GridData.CENTER;
		gridData21.verticalAlignment = GridData.END;
		GridData gridData20 = new GridData();
		gridData20.horizontalAlignment = GridData.CENTER;
		gridData20.verticalAlignment = GridData.END;
		GridData gridData19 = new GridData();
		gridData19.horizontalAlignment = GridData.CENTER;
		gridData19.verticalAlignment = GridData.END;
		GridData gridData18 = new GridData();
		gridData18.horizontalAlignment = GridData.FILL;
		GridData gridData17 = new GridData();
		gridData17.horizontalAlignment = GridData.FILL;
		GridData gridData16 = new GridData();
		gridData16.grabExcessHorizontalSpace = true;
		gridData16.horizontalAlignment = GridData.FILL;
		// Same three-column pattern as the position group, with an empty label in place of the
		// home button.
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 3;
		GridData gridData1 = new GridData();
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.horizontalAlignment = GridData.FILL;
		gridData1.verticalAlignment = GridData.FILL;
		gridData1.grabExcessVerticalSpace = true;
		group2 = new Group(this, SWT.NONE);
		group2.setLayoutData(gridData1);
		group2.setLayout(gridLayout2);
		group2.setText("Modulgeschwindigkeiten");
		label8 = new Label(group2, SWT.NONE);
		label8.setText("Vertikale Linearachse");
		label8.setLayoutData(gridData27);
		label8.setFont(new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD));
		label9 = new Label(group2, SWT.NONE);
		label9.setText("0 - 0.25 m/s");
		label9.setLayoutData(gridData19);
		// Empty cell where the position group has its home button, which keeps the scale at the
		// start of the next row.
		new Label(group2, SWT.NONE);
		// The velocity scale counts thousandths: 0..250 divided by 1000 gives 0..0.25 m/s, so
		// selection 125 shows and sends 0.125.
		sVel2 = new Scale(group2, SWT.NONE);
		sVel2.setLayoutData(gridData16);
		sVel2.setMaximum(250);
		sVel2.setPageIncrement(25);
		sVel2.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e) {
				int x = sVel2.getSelection();
				float value = (float)(x / 1000.0);
				tVel2.setText("" + value);
				setModVel(2, value);
			};
		});
		tVel2 = new Text(group2,SWT.BORDER|SWT.RIGHT);
		tVel2.setLayoutData(gridData22);
		bVel2 = new Button(group2, SWT.NONE);
		bVel2.setText("Setzen");
		bVel2.setLayoutData(gridData23);
		bVel2.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				// The text is checked against 0..0.25. The scale receives x*1000 truncated, so
				// 0.1255 yields selection 125 while 0.1255 itself is sent.
				float x = checkText(tVel2.getText(), 0.25f);
				
				if(x == Float.MAX_VALUE)		// Eingabefehler?
					return;
				
				// Alles prima-Text ist eine gültige Zahl im geforderten Intervall
				
				sVel2.setSelection((int)(x*1000));
				setModVel(2, x);
			};
		});
		
		label11 = new Label(group2, SWT.NONE);
		label11.setText("Horizontale Linearachse");
		label11.setLayoutData(gridData28);
		label11.setFont(new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD));
		
		label12 = new Label(group2, SWT.NONE);
		label12.setText("0 - 0.25 m/s");
		label12.setLayoutData(gridData20);
		
		new Label(group2, SWT.NONE);
		// Same thousandths scaling and 0..0.25 range as module 2.
		sVel3 = new Scale(group2, SWT.NONE);
		sVel3.setLayoutData(gridData17);
		sVel3.setMaximum(250);
		sVel3.setPageIncrement(25);
		sVel3.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e) {
				int x = sVel3.getSelection();
				float value = (float)(x / 1000.0);
				tVel3.setText("" + value);
				setModVel(3, value);
			};
		});
		
		tVel3 = new Text(group2,SWT.BORDER|SWT.RIGHT);
		bVel3 = new Button(group2, SWT.NONE);
		bVel3.setText("Setzen");
		bVel3.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				float x = checkText(tVel3.getText(), 0.25f);
				
				if(x == Float.MAX_VALUE)		// Eingabefehler?
					return;
				
				// Alles prima-Text ist eine gültige Zahl im geforderten Intervall
				
				sVel3.setSelection((int)(x*1000));
				setModVel(3, x);
			};
		});
		
		label13 = new Label(group2, SWT.NONE);
		label13.setText("Rotationsachse");
		label13.setLayoutData(gridData29);
		label13.setFont(new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD));
		label14 = new Label(group2, SWT.NONE);
		label14.setText("0 - 3,77 rad/s");
		label14.setLayoutData(gridData21);
		new Label(group2, SWT.NONE);
		// The rotation velocity uses hundredths: 0..377 divided by 100 gives 0..3.77 rad/s, so 188
		// sends 1.88; a page step of 38 is about a tenth of the range.
		sVel4 = new Scale(group2, SWT.NONE);
		sVel4.setLayoutData(gridData18);
		sVel4.setMaximum(377);
		sVel4.setPageIncrement(38);
		sVel4.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e) {
				int x = sVel4.getSelection();
				float value = (float)(x / 100.0);
				tVel4.setText("" + value);
				setModVel(4, value);
			};
		});
		tVel4 = new Text(group2,SWT.BORDER|SWT.RIGHT);
		bVel4 = new Button(group2, SWT.NONE);
		bVel4.setText("Setzen");
		bVel4.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				float x = checkText(tVel4.getText(), 3.77f);
				
				if(x == Float.MAX_VALUE)		// Eingabefehler?
					return;
				
				// Alles prima-Text ist eine gültige Zahl im geforderten Intervall
				
				sVel4.setSelection((int)(x*100));
				setModVel(4, x);
			};
		});
	}

	/**
	 * createGroup3
	 * Erzeugt die Gruppe zur Anzeige und Darstellung der Modulbeschleunigungen. 
	 */
	private void createGroup3()
	{
		GridData gridData38 = new GridData();
		gridData38.horizontalAlignment = GridData.CENTER;
		gridData38.verticalAlignment = GridData.END;
		GridData gridData37 = new GridData();
		gridData37.horizontalAlignment = GridData.CENTER;
		gridData37.verticalAlignment = GridData.END;
		GridData gridData36 = new GridData();
		gridData36.horizontalAlignment = GridData.CENTER;
		gridData36.verticalAlignment = GridData.END;
		GridData gridData35 = new GridData();
		gridData35.grabExcessVerticalSpace = true;
		GridData gridData34 = new GridData();
		gridData34.grabExcessVerticalSpace = true;
		GridData gridData33 = new GridData();
		gridData33.grabExcessVerticalSpace = true;
		GridData gridData32 = new GridData();
		gridData32.horizontalAlignment = GridData.FILL;
		GridData gridData31 = new GridData();
		gridData31.horizontalAlignment = GridData.FILL;
		GridData gridData30 = new GridData();
		gridData30.grabExcessHorizontalSpace = true;
		gridData30.horizontalAlignment = GridData.FILL;
		GridLayout gridLayout3 = new GridLayout();
		gridLayout3.numColumns = 3;
		// Unlike the other groups, this group does not grab excess space, so it keeps its
		// preferred height in the bottom-right cell.
		GridData gridData3 = new GridData();
		gridData3.verticalAlignment = GridData.FILL;
		gridData3.horizontalAlignment = GridData.FILL;
		group3 = new Group(this, SWT.NONE);
		group3.setLayoutData(gridData3);
		group3.setLayout(gridLayout3);
		group3.setText("Modulbeschleunigungen");
		label6 = new Label(group3, SWT.NONE);
		label6.setText("Vertikale Linearachse");
		label6.setLayoutData(gridData33);
		label6.setFont(new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD));
		label7 = new Label(group3, SWT.NONE);
		label7.setText("0 - 1.0 m/s²");
		label7.setLayoutData(gridData36);
		new Label(group3, SWT.NONE);
		// The acceleration scale counts hundredths: 0..100 gives 0..1.0 m/s², so 35 sends 0.35.
		sAcc2 = new Scale(group3, SWT.NONE);
		sAcc2.setLayoutData(gridData30);
		sAcc2.setMaximum(100);
		sAcc2.setPageIncrement(10);
		sAcc2.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e) {
				int x = sAcc2.getSelection();
				float value = (float)(x / 100.0);
				tAcc2.setText("" + value);
				setModAcc(2, value);
			};
		});
		tAcc2 = new Text(group3,SWT.BORDER|SWT.RIGHT);
		bAcc2 = new Button(group3, SWT.NONE);
		bAcc2.setText("Setzen");
		bAcc2.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				float x = checkText(tAcc2.getText(), 1);
				
				if(x == Float.MAX_VALUE)		// Eingabefehler?
					return;
				
				// Alles prima-Text ist eine gültige Zahl im geforderten Intervall
				
				sAcc2.setSelection((int)(x*100));
				setModAcc(2, x);
			};
		});
		
		label10 = new Label(group3, SWT.NONE);
		label10.setText("Horizontale Linearachse");
		label10.setLayoutData(gridData34);
		label10.setFont(new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD));
		
		label15 = new Label(group3, SWT.NONE);
		label15.setText("0 - 1.0 m/s²");
		label15.setLayoutData(gridData37);
		
		new Label(group3, SWT.NONE);
		// Same hundredths scaling and range as module 2.
		sAcc3 = new Scale(group3, SWT.NONE);
		sAcc3.setLayoutData(gridData31);
		sAcc3.setMaximum(100);
		sAcc3.setPageIncrement(10);
		sAcc3.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e) {
				int x = sAcc3.getSelection();
				float value = (float)(x / 100.0);
				tAcc3.setText("" + value);
				setModAcc(3, value);
			};
		});
		
		tAcc3 = new Text(group3,SWT.BORDER|SWT.RIGHT);
		bAcc3 = new Button(group3, SWT.NONE);
		bAcc3.setText("Setzen");
		bAcc3.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				float x = checkText(tAcc3.getText(), 1);
				
				if(x == Float.MAX_VALUE)		// Eingabefehler?
					return;
				
				// Alles prima-Text ist eine gültige Zahl im geforderten Intervall
				
				sAcc3.setSelection((int)(x*100));
				setModAcc(3, x);
			};
		});
		
		label16 = new Label(group3, SWT.NONE);
		label16.setText("Rotationsachse");
		label16.setLayoutData(gridData35);
		label16.setFont(new Font(Display.getDefault(), "Tahoma", 8, SWT.BOLD));
		label17 = new Label(group3, SWT.NONE);
		label17.setText("0 - 15.0 rad/s²");
		label17.setLayoutData(gridData38);
		new Label(group3, SWT.NONE);
		// The rotation acceleration uses tenths: 0..150 divided by 10 gives 0..15.0 rad/s², so 75
		// sends 7.5.
		sAcc4 = new Scale(group3, SWT.NONE);
		sAcc4.setLayoutData(gridData32);
		sAcc4.setMaximum(150);
		sAcc4.setPageIncrement(15);
		sAcc4.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e) {
				int x = sAcc4.getSelection();
				float value = (float)(x / 10.0);
				tAcc4.setText("" + value);
				setModAcc(4, value);
			};
		});
		tAcc4 = new Text(group3,SWT.BORDER|SWT.RIGHT);
		bAcc4 = new Button(group3, SWT.NONE);
		bAcc4.setText("Setzen");
		bAcc4.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				float x = checkText(tAcc4.getText(), 15);
				
				if(x == Float.MAX_VALUE)		// Eingabefehler?
					return;
				
				// Alles prima-Text ist eine gültige Zahl im geforderten Intervall
				
				sAcc4.setSelection((int)(x*10));
				setModAcc(4, x);
			};
		});
	}
	
	/**
	 * connectionEstablished
	 * Wird aufgerufen, wenn eine Verbindung mit dem Roboter hergestellt wurde.
	 */
	public void connectionEstablished()
	{
		// Re-enables every interactive control listed in setEnableState.
		this.setEnableState(true);
	}
	
	/**
	 * connectionDisrupted
	 * Wird aufgerufen, wenn die Verbindung mit dem Roboter beendet wurde.
	 */
	public void connectionDisrupted()
	{
		// Disables that same set, so no command can be queued from this panel until
		// connectionEstablished runs again.
		this.setEnableState(false);
	}

	/**
	 * setPosition
	 * Methode aktualisiert die Anzeigen für die Position des Roboters.
	 * 
	 * @param x X-Koordinate
	 * @param y Y-Koordinate
	 * @param z Z-Koordinate
	 */
	public void setPosition(float x, float y, float z) {
		// Only text fields change. No scale moves and no command is queued, so a reported position
		// is displayed but not sent back.
		tPosX.setText("" + x);
		tPosY.setText("" + y);
		tPosZ.setText("" + z);
		// The spherical form shares the Cartesian Z, so the same text is copied.
		tPosZb.setText(tPosZ.getText());
		// The radius is the planar distance rounded to a whole number: x 300, y 400 gives 500.
		tPosRad.setText("" + Math.round(Math.sqrt(x*x + y*y)));
		// atan2 handles all four quadrants and returns -π..π, which is converted to degrees and
		// rounded: the same point gives 53, and x -100, y 0 gives 180.
		tPosAlpha.setText("" + Math.round(posToGrad(Math.atan2(y, x))));
	}
	
	/**
	 * initValues
	 * Initialisiert die einzelnen Textfelder auf 0.
	 */
	private void initValues()
	{
		// Only text fields are reset; the scales keep the selections set in the create methods.
		this.tPos2.setText("0.0");
		this.tPos3.setText("0.0");
		this.tPos4.setText("0.0");
		
		this.tVel2.setText("0.0");
		this.tVel3.setText("0.0");
		this.tVel4.setText("0.0");
		
		this.tAcc2.setText("0.0");
		this.tAcc3.setText("0.0");
		this.tAcc4.setText("0.0");
		
		this.tPosX.setText("0.0");
		this.tPosY.setText("0.0");
		this.tPosZ.setText("0.0");

		this.tPosRad.setText("0.0");
		this.tPosAlpha.setText("0.0");
		this.tPosZb.setText("0.0");
		// The speed field starts at 100 percent, which becomes a factor of 1.0 once sent.
		this.tMotionSpeed.setText("100");
	}
	
	/**
	 * movePosition
	 * Fertigt einen Befehl "Roboter verfahren" zum versenden an.
	 * 
	 * @param p1 Erster Positionsparameter (X bzw. Radius).
	 * @param p2 Zweiter Positionsparameter (Y bzw. Winkel in Radiant).
	 * @param p3 Z-Koordinate.
	 * @param mode Modus ("ka" kartesisch, "sa" sphärisch).
	 */
	final void movePosition(float p1, float p2, float p3, String mode) {
		// Both target forms share MOVEPOS, and mode tells the receiver how to read p1..p3; the
		// first two float arguments are always 0 here.
		netHandler.getComQueue().enqueue(new Command(NetPack.MOVEPOS, 0.0f, 0.0f, p1, p2, p3, mode));		
	}
	
	/**
	 * homeModule
	 * Erzeuge ein Befehlsobjekt für ein Modulhome-Fahren.
	 * 
	 * @param module ID des anzufahrenden Modul
	 */
	final void homeModule(int module) {
		// The module ID goes in the integer slot, and the float slot is set to 0.
		netHandler.getComQueue().enqueue(new Command(NetPack.HOME, module, 0.0f));
	}
	
	/**
	 * setMotionSpeed
	 * Erzeuge ein Befehlsobjekt für das Setzen der allgemeinen Geschwindigkeit,
	 * welche die Eilgang-Bewegungen der Module und des Roboters erhalten sollen. 
	 * 
	 * @param s Geschwindigkeitsfaktor (1.0 entspricht 100 %).
	 */
	final void setMotionSpeed(float s) {
		// The factor, not the percentage, travels in the float slot, with 0 in the integer slot.
		netHandler.getComQueue().enqueue(new Command(NetPack.MOTION_PERC, 0, s));
	}
	
	/**
	 * updateMotionParam
	 * Erzeugt ein Befehlsobjekt für das Setzen der allgemeinen Bewegungsparameter
	 * des Robters. Parameter dazu sind Linearbewegung des Roboters sowie die Option,
	 * dass der Roboter alternative, aber schnellere räumliche Wege zum Erreichen
	 * einer Zielposition wählen darf.
	 */
	final void updateMotionParam() {
		// Logik für Bewegungsparameter
		int param = 0;

		// Flags are added, so the word is the sum of the chosen NetPack constants; linear on with
		// alternatives off gives PARAM_LIN + PARAM_DIRECT.
		if(this.chLinear.getSelection()) param += NetPack.PARAM_LIN;
		// The checkbox meaning is inverted: PARAM_DIRECT is set when alternative paths are not
		// allowed.
		if(!this.chIntell.getSelection()) param += NetPack.PARAM_DIRECT;
		
		netHandler.getComQueue().enqueue(new Command(NetPack.MOTION_PARAM, param, 0.0f));
	}
	
	/**
	 * moveModule
	 * Fertigt einen Befehl "Linearachse verfahren" zum versenden an.
	 * 
	 * @param mod ID des Moduls welches bewegt werden soll.
	 * @param pos Zielposition in Meter bzw. Radiant (für Rotationsachse).
	 */
	final void moveModule(int mod, float pos) {
		// pos must already be in metres or radians, because the scale and button handlers convert
		// through posToMeter or posToRad before calling.
		netHandler.getComQueue().enqueue(new Command(NetPack.MOVEMOD, mod, pos));
	}

	/**
	 * setModVel
	 * Fertigt einen Befehl "Modulgeschwindigkeit setzen" zum versenden an.
	 * 
	 * @param mod ID des Moduls welches bewegt wird.
	 * @param vel Geschwindigkeitswert in m/s.
	 */
	final void setModVel(int mod, float vel) {
		// For module 4 the value is in rad/s; it is sent unchanged in the float slot.
		netHandler.getComQueue().enqueue(new Command(NetPack.RAMPVEL, mod, vel));
	}
	
	/**
	 * setModAcc
	 * Fertigt einen Befehl "Modulbeschleunigung setzen" zum versenden an.
	 * 
	 * @param mod Modul, welches beschleunigt werden soll.
	 * @param acc Beschleunigungswert in m/s².
	 */
	final void setModAcc(int mod, float acc) {
		// For module 4 the value is in rad/s²; it is sent unchanged.
		netHandler.getComQueue().enqueue(new Command(NetPack.RAMPACC, mod, acc));		
	}
	
	/**
	 * checkText
	 * Prueft, ob ein Text eine Zahl beinhaltet, welche zwischen den zwei
	 * uebergebenen Werten liegt.
	 * 
	 * @param str Zu pruefender Zeichenkettenwert.
	 * @param max Maximal erlaubter Wert der Zahl.
	 * @param min Minimal erlaubter Wert der Zahl.
	 * @return Zu ueberpruefender Wert in Float.
	 */
	final float checkText(String str, float max, float min) {
		// Every failure shows its own message box and collapses to Float.MAX_VALUE, so callers
		// need only one comparison and show no messages themselves.
		try {
			// parseFloat expects a dot as the decimal separator and tolerates surrounding
			// whitespace, so "0,5" throws and ends in the catch.
			float x = Float.parseFloat(str);

			// Written as a negated in-range test so that NaN, which fails every comparison, is
			// rejected as well; "NaN" or "Infinity" get the range message. Both bounds are
			// inclusive, so -200 and 0 pass for module 2.
			if (!(x >= min && x <= max)) {
				// Zahl ausserhalb des zulässigen Intervalls?
				MsgBox.showError("Bitte Zahl zwischen " + min + " und " + max+ " eingeben!");
				return Float.MAX_VALUE;
			}
			
			return x;
		} catch (Exception e) {
			// Reached for unparsable text, including an empty field, and for a null string.
			MsgBox.showError("Bitte gültige Zahl eingeben!");
			return Float.MAX_VALUE;
		}
	}
	
	/**
	 * checkText
	 * Prueft, ob ein Text eine Zahl beinhaltet, welche unterhalb des uebergebenen
	 * Wertes liegt.
	 * 
	 * @param str Zu pruefende Zeichenkette.
	 * @param max Hoechster moeglicher Wert.
	 * @return Gewandelten Zahlenwert in Float.
	 */
	final float checkText(String str, float max) {
		// The lower bound is fixed at 0, so negative input is rejected.
		return checkText(str, max, 0);
	}
	
	/**
	 * posToMeter
	 * Rechnet einen Wert in Millimeter in Meter um.
	 * 
	 * @param millimeter Auf einer Linearachse anzufahrende Position in mm.
	 * @return Position in Meter.
	 */
	final float posToMeter(float millimeter) {
		// Float division: -50 mm gives -0.05 m, and 400 mm gives 0.4 m.
		return millimeter / 1000;
	}
	
	/**
	 * posToRad
	 * Konvertiert einen Positionswert in Grad zu Radiant.
	 * 
	 * @param grad zum Umrechnen bestimmter Winkelwert in Grad.
	 * @return Winkel in Radianten.
	 */
	final float posToRad(float grad) {
		// Multiplies first, then divides by 180: 90 gives about 1.5708 and -160 about -2.7925.
		return grad * (float) Math.PI / 180;
	}
	
	/**
	 * posToGrad
	 * Konvertiert einen Positionswert in Radiant zu Grad.
	 * 
	 * @param rad Umzurechnender Winkel in Radianten.
	 * @return Winkel in Grad.
	 */
	private double posToGrad(double rad) {
		// Works in double because setPosition passes Math.atan2 output; π gives 180 and -π/2 gives
		// -90.
		return (rad / Math.PI * 180);
	}
	
	/**
	 * setEnableState
	 * Funktion zum Aktivieren aller Widgets in dieser Gruppe
	 * 
	 * @param enabled Widgets aktivieren (true) oder deaktivieren (false)
	 */
	private void setEnableState(boolean enabled)
	{
		// Labels are left alone, and every control listed here toggles together, so a new control
		// must be added here too. The constructor does not call this method, so controls start
		// enabled.
		this.bHome2.setEnabled(enabled);
		this.sPos2.setEnabled(enabled);
		this.tPos2.setEnabled(enabled);
		this.bPos2.setEnabled(enabled);
		this.bHome3.setEnabled(enabled);
		this.sPos3.setEnabled(enabled);
		this.tPos3.setEnabled(enabled);
		this.bPos3.setEnabled(enabled);
		this.bHome4.setEnabled(enabled);
		this.sPos4.setEnabled(enabled);
		this.tPos4.setEnabled(enabled);
		this.bPos4.setEnabled(enabled);
		this.sVel2.setEnabled(enabled);
		this.tVel2.setEnabled(enabled);
		this.bVel2.setEnabled(enabled);
		this.sVel3.setEnabled(enabled);
		this.tVel3.setEnabled(enabled);
		this.bVel3.setEnabled(enabled);
		this.sVel4.setEnabled(enabled);
		this.tVel4.setEnabled(enabled);
		this.bVel4.setEnabled(enabled);
		this.sAcc2.setEnabled(enabled);
		this.tAcc2.setEnabled(enabled);
		this.bAcc2.setEnabled(enabled);
		this.sAcc3.setEnabled(enabled);
		this.tAcc3.setEnabled(enabled);
		this.bAcc3.setEnabled(enabled);
		this.sAcc4.setEnabled(enabled);
		this.tAcc4.setEnabled(enabled);
		this.bAcc4.setEnabled(enabled);
		this.tPosX.setEnabled(enabled);
		this.tPosY.setEnabled(enabled);
		this.tPosZ.setEnabled(enabled);
		this.bPos.setEnabled(enabled);
		this.tPosRad.setEnabled(enabled);
		this.tPosAlpha.setEnabled(enabled);
		this.tPosZb.setEnabled(enabled);
		this.bPosb.setEnabled(enabled);
		this.tMotionSpeed.setEnabled(enabled);
		this.bMotionSpeed.setEnabled(enabled);
		this.chLinear.setEnabled(enabled);
		this.chIntell.setEnabled(enabled);
		this.bGripOpen.setEnabled(enabled);
		this.bGripClose.setEnabled(enabled);
	}
}
