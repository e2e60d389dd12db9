/*
 * Modal single-line input box: callers set the question with setText and a preset answer with
 * setBoxText, then open() blocks in its own event loop until the shell closes. OK copies the text
 * field into sReturn before closing, so open returns the typed text; Abbrechen or the close box
 * leave sReturn at its initial empty string.
 */
package gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/*
 * InputDialog-Klasse zur möglichen Nutzereingabe
 */
public class InputDialog extends Dialog 
{
	Shell sShell = null;
	private Label label = null;
	Text text = null;
	private Button button = null;
	private Button button1 = null;
	private Label label1 = null;
	
	/**
	 * Stays empty unless OK is pressed, so an empty result means either a cancel or an empty
	 * entry.
	 */
	String sReturn = "";

	public InputDialog(Shell parent) {
		super(parent);
		createSShell();
	}

	/**
	 * Spins the event loop until close() disposes sShell; after that the widgets are gone, so
	 * setText and setBoxText only work before this call.
	 */
	public String open() {
		sShell.open();

		Display display = getParent().getDisplay();
		while (!sShell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		return sReturn;
	}

	/**
	 * This method initializes sShell
	 */
	private void createSShell() {
		GridData gridData11 = new GridData();
		gridData11.grabExcessHorizontalSpace = true;
		GridData gridData1 = new GridData();
		gridData1.horizontalSpan = 4;
		gridData1.horizontalAlignment = GridData.FILL;
		GridData gridData = new GridData();
		gridData.horizontalSpan = 4;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		gridData.grabExcessVerticalSpace = true;
		gridData.grabExcessHorizontalSpace = true;
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 4;
		gridLayout.marginBottom = 5;
		gridLayout.marginLeft = 5;
		gridLayout.marginRight = 5;
		gridLayout.marginTop = 5;
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 8;
		sShell = new Shell(SWT.CLOSE | SWT.TITLE | SWT.APPLICATION_MODAL);
		sShell.setText("Eingabe");
		sShell.setLayout(gridLayout);
		sShell.setSize(new Point(300, 140));
		label = new Label(sShell, SWT.NONE);
		label.setText("Frage");
		label.setLayoutData(gridData);
		text = new Text(sShell, SWT.BORDER);
		text.setLayoutData(gridData1);
		// In the four-column row, this empty label and the space-grabbing label1 push Abbrechen
		// and OK to the right edge.
		new Label(sShell, SWT.NONE);
		label1 = new Label(sShell, SWT.NONE);
		label1.setText("");
		label1.setLayoutData(gridData11);
		button1 = new Button(sShell, SWT.NONE);
		button1.setText("Abbrechen");
		button1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sShell.close();
			}
		});
		button = new Button(sShell, SWT.NONE);
		button.setText("OK");
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sReturn = text.getText();
				sShell.close();
			}
		});
		// Pressing Enter in the text field triggers OK.
		sShell.setDefaultButton(button);
	}

	public void setText(String t) {
		label.setText(t);
	}

	public void setBoxText(String t) {
		text.setText(t);
		// Preselecting the preset lets the user overwrite it just by typing.
		text.selectAll();
	}
}
