/*
 * Modal editor for the values held in a SettingsHandler's data object. The constructor builds the
 * widgets and then fills them from getData(), and open() runs a nested event loop until the shell
 * is disposed. OK routes through storeValuesAndClose, which parses the two timer intervals, writes
 * every field back into the data object and calls writeObject. Abbrechen and the close box dispose
 * the shell without touching the data, so edits are dropped.
 */
package gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import other.MsgBox;
import other.SettingsData;
import other.SettingsHandler;

/*
 * Einstellungsdialog für diverse Optionen
 */
public class SettingsDialog extends Dialog 
{
	Shell sShell = null;
	private Group group = null;
	private Group group1 = null;
	private Group group2 = null;
	private Group group3 = null;
	private Composite composite = null;
	private Button button = null;
	private Button button1 = null;
	private Button chMaximized = null;
	private Label label = null;
	private Text tIpAddress = null;
	private Label label1 = null;
	private Text tNetInterv = null;
	private Label label2 = null;
	private Text tCmdInterv = null;
	private Label label3 = null;
	private Text tSqlUser = null;
	private Label label4 = null;
	private Text tSqlPass = null;
	private Label label5 = null;
	private Text tFtpUser = null;
	private Label label6 = null;
	private Text tFtpPass = null;
	private Label label7 = null;
	private Text tFtpDir = null;
	private Label label8 = null;
	private Text tCmdPass = null;
	
	/**
	 * Source of the data object that the fields are filled from and written back to; it also saves
	 * that object through writeObject.
	 */
	private SettingsHandler setHandler = null;

	/**
	 * The shell's one-column GridLayout stacks the four groups and the button row vertically in
	 * creation order. The Shell is created without the dialog's parent, which open uses only to
	 * find the Display.
	 */
	private void createSShell() {
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.marginHeight = 10;
		gridLayout1.verticalSpacing = 8;
		gridLayout1.marginWidth = 10;
		sShell = new Shell(SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		sShell.setText("Einstellungen");
		createGroup();
		createGroup1();
		createGroup2();
		createGroup3();
		createComposite();
		sShell.setLayout(gridLayout1);
		sShell.setSize(new Point(404, 456));
	}

	/**
	 * This method initializes group	
	 *
	 */
	private void createGroup() {
		// Two-column grid where each row pairs a label with its field. Only the IP field
		// stretches; the interval fields keep their default width. This group alone grabs
		// horizontal space, which sets the width the other groups fill.
		GridData gridData11 = new GridData();
		gridData11.grabExcessHorizontalSpace = true;
		gridData11.horizontalAlignment = GridData.FILL;
		GridData gridData6 = new GridData();
		gridData6.horizontalSpan = 2;
		GridLayout gridLayout2 = new GridLayout();
		gridLayout2.numColumns = 2;
		gridLayout2.marginHeight = 10;
		gridLayout2.marginWidth = 15;
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalAlignment = GridData.FILL;
		group = new Group(sShell, SWT.NONE);
		group.setLayoutData(gridData);
		group.setLayout(gridLayout2);
		group.setText("Allgemein");
		chMaximized = new Button(group, SWT.CHECK);
		chMaximized.setText("Maximiert starten");
		// Spanning both columns keeps the checkbox on its own row, so the labels and fields below
		// it line up.
		chMaximized.setLayoutData(gridData6);
		label = new Label(group, SWT.NONE);
		label.setText("IP-Adresse der Servers:");
		tIpAddress = new Text(group, SWT.BORDER);
		tIpAddress.setLayoutData(gridData11);
		label1 = new Label(group, SWT.NONE);
		label1.setText("Allgemeines Timer-Intervall:");
		tNetInterv = new Text(group, SWT.BORDER);
		label2 = new Label(group, SWT.NONE);
		label2.setText("Socket-Timer-Intervall:");
		tCmdInterv = new Text(group, SWT.BORDER);
	}

	/**
	 * This method initializes group1	
	 *
	 */
	private void createGroup1() {
		// Four columns put User and Passwort with their fields on a single row, and both text
		// fields share the spare width equally.
		GridData gridData8 = new GridData();
		gridData8.grabExcessHorizontalSpace = true;
		gridData8.horizontalAlignment = GridData.FILL;
		GridData gridData7 = new GridData();
		gridData7.grabExcessHorizontalSpace = true;
		gridData7.horizontalAlignment = GridData.FILL;
		GridLayout gridLayout3 = new GridLayout();
		gridLayout3.numColumns = 4;
		gridLayout3.marginWidth = 15;
		gridLayout3.marginHeight = 10;
		GridData gridData1 = new GridData();
		gridData1.horizontalAlignment = GridData.FILL;
		gridData1.verticalAlignment = GridData.FILL;
		gridData1.grabExcessVerticalSpace = true;
	    
		group1 = new Group(sShell, SWT.NONE);
		group1.setLayoutData(gridData1);
		group1.setLayout(gridLayout3);
		group1.setText("SQL-Verbindung");
		label3 = new Label(group1, SWT.NONE);
		label3.setText("User:");
		tSqlUser = new Text(group1, SWT.BORDER);
		tSqlUser.setLayoutData(gridData8);
		label4 = new Label(group1, SWT.NONE);
		label4.setText("Passwort:");
		tSqlPass = new Text(group1, SWT.BORDER);
		// The echo character masks the password on screen; getText still returns the plain value.
		tSqlPass.setEchoChar('*');
		tSqlPass.setLayoutData(gridData7);
	}

	/**
	 * This method initializes group2	
	 *
	 */
	private void createGroup2() {
		// Same four-column grid as the SQL group, with a second row where the Verzeichnis field
		// spans the remaining three columns at full width.
		GridData gridData12 = new GridData();
		gridData12.horizontalSpan = 3;
		gridData12.horizontalAlignment = GridData.FILL;
		GridData gridData10 = new GridData();
		gridData10.grabExcessHorizontalSpace = true;
		gridData10.horizontalAlignment = GridData.FILL;
		GridData gridData9 = new GridData();
		gridData9.grabExcessHorizontalSpace = true;
		gridData9.horizontalAlignment = GridData.FILL;
		GridLayout gridLayout4 = new GridLayout();
		gridLayout4.numColumns = 4;
		gridLayout4.marginWidth = 15;
		gridLayout4.marginHeight = 10;
		GridData gridData2 = new GridData();
		gridData2.horizontalAlignment = GridData.FILL;
		gridData2.verticalAlignment = GridData.FILL;
		gridData2.grabExcessVerticalSpace = true;

		group2 = new Group(sShell, SWT.NONE);
		group2.setLayoutData(gridData2);
		group2.setLayout(gridLayout4);
		group2.setText("FTP-Verbindung");
		label5 = new Label(group2, SWT.NONE);
		label5.setText("User:");
		tFtpUser = new Text(group2, SWT.BORDER);
		tFtpUser.setLayoutData(gridData10);
		label6 = new Label(group2, SWT.NONE);
		label6.setText("Passwort:");
		tFtpPass = new Text(group2, SWT.BORDER);
		tFtpPass.setEchoChar('*');
		tFtpPass.setLayoutData(gridData9);
		label7 = new Label(group2, SWT.NONE);
		label7.setText("Verzeichnis:");
		tFtpDir = new Text(group2, SWT.BORDER);
		tFtpDir.setLayoutData(gridData12);
	}

	/**
	 * This method initializes group3	
	 *
	 */
	private void createGroup3() {
		GridData gridData13 = new GridData();
		gridData13.horizontalIndent = -1;
		// Because this lone password field does not grab space, the width hint of 120 sets its
		// width instead of its content.
		gridData13.widthHint = 120;
		gridData13.horizontalAlignment = GridData.FILL;
		GridLayout gridLayout5 = new GridLayout();
		gridLayout5.marginHeight = 10;
		gridLayout5.numColumns = 2;
		gridLayout5.marginWidth = 15;
		GridData gridData3 = new GridData();
		gridData3.horizontalAlignment = GridData.FILL;
		gridData3.verticalAlignment = GridData.FILL;
		gridData3.grabExcessVerticalSpace = true;
		
		group3 = new Group(sShell, SWT.NONE);
		group3.setLayoutData(gridData3);
		group3.setLayout(gridLayout5);
		group3.setText("Command-Verbindung");
		label8 = new Label(group3, SWT.NONE);
		label8.setText("Passwort:");
		tCmdPass = new Text(group3, SWT.BORDER);
		tCmdPass.setEchoChar('*');
		tCmdPass.setLayoutData(gridData13);
	}

	/**
	 * This method initializes composite 
	 *
	 */
	private void createComposite() {
		// Two equal-width columns, with FILL on OK, make both buttons as wide as Abbrechen; END
		// aligns the row with the shell's right edge.
		GridData gridData5 = new GridData();
		gridData5.horizontalAlignment = GridData.FILL;
		GridData gridData4 = new GridData();
		gridData4.horizontalAlignment = GridData.END;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 2;
		gridLayout.horizontalSpacing = 20;
		gridLayout.makeColumnsEqualWidth = true;

		composite = new Composite(sShell, SWT.NONE);
		composite.setLayout(gridLayout);
		composite.setLayoutData(gridData4);
		
		button1 = new Button(composite, SWT.NONE);
		button1.setText("   Abbrechen   ");
		button1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Closing without storing discards every edit and leaves the data object
				// untouched.
				sShell.close();
			}
		});

		button = new Button(composite, SWT.NONE);		
		button.setText("OK");
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Validation there may keep the dialog open.
				storeValuesAndClose();
			}
		});
		button.setLayoutData(gridData5);
	}

	public SettingsDialog(Shell parent, SettingsHandler setHandl) {
		super(parent);
		setHandler = setHandl;
		
		// The widgets must exist before initValues writes into them, so this order is fixed.
		createSShell();
		initValues(setHandl.getData());
	}

	/**
	 * Blocks until the shell is disposed by either button or the close box; it returns nothing, so
	 * callers read results from the handler's data.
	 */
	public void open() {
		sShell.open();

		Display display = getParent().getDisplay();
		while (!sShell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Copies each data field into its widget, showing the ints as decimal text. SWT's setText
	 * rejects null, so every string field must be non-null here.
	 */
	private void initValues(SettingsData setData) {
		chMaximized.setSelection(setData.startMaximized);
		tIpAddress.setText(setData.ipAddress);
		tNetInterv.setText("" + setData.netTimerInterv);
		tCmdInterv.setText("" + setData.cmdTimerInterv);
		tSqlUser.setText(setData.sqlUser);
		tSqlPass.setText(setData.sqlPassw);
		tFtpUser.setText(setData.ftpUser);
		tFtpPass.setText(setData.ftpPassw);
		tFtpDir.setText(setData.ftpDir);
		tCmdPass.setText(setData.cmdPassw);
	}

	/**
	 * Both intervals are parsed first. If either fails, an error box appears, the remaining fields
	 * are not copied, writeObject is not called and the dialog stays open. Neither value reaches
	 * the data object unless both parse.
	 */
	final void storeValuesAndClose() {
		// Fields are written straight into the object getData returns, before writeObject is asked
		// to save it.
		SettingsData setData = setHandler.getData();
		
		try {
			// parseInt accepts any int, including 0 and negatives, but rejects empty text, spaces
			// and decimals; for example " 5" or "2.5" brings up the error box.
			int netTimerInterv = Integer.parseInt(tNetInterv.getText());
			// Holding net in a local until cmd has also parsed keeps a half-valid pair out of the
			// data object.
			setData.cmdTimerInterv = Integer.parseInt(tCmdInterv.getText());
			setData.netTimerInterv = netTimerInterv;
		} catch(Exception e) {
			MsgBox.showError("Bitte für die Timer-Intervalle gültige Zahlen eingeben!");
			return;
		}
		
		// The remaining fields are copied without checks, so an empty IP or directory is stored as
		// is.
		setData.startMaximized = chMaximized.getSelection();
		setData.ipAddress = tIpAddress.getText();
		setData.sqlUser = tSqlUser.getText();
		setData.sqlPassw = tSqlPass.getText();
		setData.ftpUser = tFtpUser.getText();
		setData.ftpPassw = tFtpPass.getText();
		setData.ftpDir = tFtpDir.getText();
		setData.cmdPassw = tCmdPass.getText();
		
		// Saving comes before closing, so open() returns only after writeObject has run.
		setHandler.writeObject();		
		sShell.close();
	}
}
