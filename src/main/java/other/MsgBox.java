/*
 * Static helpers that open modal SWT message and directory dialogs with German titles, each on a
 * newly created Shell. Each call blocks until the user answers and returns the result as a
 * boolean, an int or a String.
 */
package other;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.MessageBox;

public class MsgBox {

  public static void showError(String sText) {
    MessageBox msg = new MessageBox(new org.eclipse.swt.widgets.Shell(), SWT.ICON_ERROR | SWT.OK);
    msg.setMessage(sText);
    msg.setText("Fehler");
    msg.open();
  }

  public static void showInfo(String sText) {
    MessageBox msg = new MessageBox(new org.eclipse.swt.widgets.Shell(), SWT.ICON_INFORMATION | SWT.OK);
    msg.setMessage(sText);
    msg.setText("Information");
    msg.open();
  }

  public static boolean showYesNoQuestion(String sText) {
    MessageBox msg = new MessageBox(new org.eclipse.swt.widgets.Shell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO);
    msg.setMessage(sText);
    msg.setText("Achtung");
    
    // Only SWT.YES gives true; every other return value gives false.
    int iValue = msg.open();
    switch (iValue) {
      case SWT.YES: return true;
      case SWT.NO: return false;
    }    
    return false;
  }

  public static boolean showOKCancelQuestion(String sText) {
    MessageBox msg = new MessageBox(new org.eclipse.swt.widgets.Shell(), SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL);
    msg.setMessage(sText);
    msg.setText("Achtung");

    // Same mapping as above: only SWT.OK gives true.
    int iValue = msg.open();
    switch (iValue) {
      case SWT.OK:     return true;
      case SWT.CANCEL: return false;
    }
    return false;
  }

  public static int showYesNoCancelQuestion(String sText) {
    MessageBox msg = new MessageBox(new org.eclipse.swt.widgets.Shell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO | SWT.CANCEL);
    msg.setMessage(sText);
    msg.setText("Achtung");

    // Returns the raw SWT code, so callers compare it against SWT.YES, SWT.NO or SWT.CANCEL
    // themselves.
    return msg.open();
  }

  public static String askDirectory(String sText) {
    DirectoryDialog dd = new DirectoryDialog(new org.eclipse.swt.widgets.Shell());
    dd.setMessage(sText);
    dd.setText("Verzeichnis wählen");

    // DirectoryDialog.open returns the chosen path, or null if the user cancels.
    return dd.open();
  }
}
