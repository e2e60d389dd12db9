package other;

import gui.MainShell;

import org.eclipse.swt.widgets.Display;

public class Main {

  private static MainShell mainShell;
  private static Display   display;

  public static void main(String[] args) {
    createMainShell();
    shellEventLoop();
  }

  /**
   * Erzeugt ein neues MainShell Objekt.
   */
  public static void createMainShell() {
    // The Display has to exist before MainShell creates its widgets, and the shell is open before
    // the first connectionNotification call.
    display = new Display();
    mainShell = new MainShell();
    mainShell.getShell().open();
    mainShell.connectionNotification();
  }

  /**
   * Laeuft Event-Loop bis das Shell geschlossen wird.
   * Nach erfolgtem Schliessen wird das Display-Objekt disposed.
   */
  public static void shellEventLoop() {
    while (!mainShell.getShell().isDisposed()) {
      if (!display.readAndDispatch()) display.sleep();
    }
    display.dispose();
  }
}
