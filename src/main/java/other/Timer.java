package other;

import java.util.Vector;

/**
 * Listeners run on the timer's own thread, not the SWT display thread, so widget access from
 * timerAction has to be handed to the Display.
 */
public class Timer {
  /**
   * Das Intervall in Millisekunden.
   */
  private int delay;
  
  /**
   * Liste, in der alle Ereignis-Zuhörer beinhaltet sind.
   */
  private Vector ListeListener;
  
  /**
   * Thread, der den Takt erzeugt.
   */
  private TimerThread timerThread;
  
  /**
   * The private Class TimerThread.
   */
  static class TimerThread extends Thread {

    /**
     * The <code>Timer</code> instance.
     */
    final Timer timer;

    /**
     * Cleared by stop; the thread then ends without firing again.
     */
    volatile boolean running = true;

    /**
     * Run the time and to throw the event.
     */
    public void run() {
      // The loop ends only when stop clears running, at the latest after the current sleep; an
      // interrupt only cuts the sleep short and fires the event early.
      while (running) {
        try {
          // delay is reread every round, so setInterval applies after the current sleep. A
          // negative value makes sleep throw and ends the thread.
          sleep(timer.delay);
        }
        catch (InterruptedException e) {
        }
        if (running)
          timer.fireEvent();
      }
    }

    /**
     * Stellt den Timer ein.
     *
     * @param timer Vom Typ <code>Timer</code>
     */
    TimerThread(Timer timer) {
      this.timer = timer;
    }
  }

  /**
   * Ein konstruktor über den das Intervall des Taktgenerators einstellt.
   *
   * @param interval Intervall des Taktgenerators in Millisekunden
   */
  public Timer(int interval) {
    delay = interval;
    ListeListener = new Vector();
  }

  /**
   * Stellt die intervallzeit ein.
   *
   * Der Taktgenerator wird mit der neuen Intervall eingestellt.
   *
   * @param interval Das neue Intervall in Millisekunden
   */
  public void setInterval(int interval) {
    delay = interval;
  }

  /**
   * Diese Funktion gibt Ihnen die intervallzeit der Taktgenerator zurück.
   *
   * @return intervall. Die Intervallgröße in Millisekunden
   */
  public int getInterval() {
    return delay;
  }

  /**
   * Registrieren ihre Funktion als Beobachter des Ereignisse.
   *
   * @param timerlistener Der Betrachter des Taktgenerators vom Typ <code>TimerListener</code>.
   */
  public void addTimerListener(TimerListener timerlistener) {
    ListeListener.add(timerlistener);
  }

  public void start() {
    // Each call starts another thread; stop and isrunning see only the latest one.
    timerThread = new TimerThread(this);
    timerThread.start();
  }

  public void stop() {
    // Without a prior start, timerThread is null and the exception is swallowed, so stop then does
    // nothing.
    try {
      timerThread.running = false;
      timerThread = null;
    } catch(Exception e) {
    }
  }

  /**
   * Diese Methode gibt TRUE zurück wenn der Timer läuft, anderes FALSE
   * TRUE = Ein
   * FALSE = AUS
   */
  public boolean isrunning() {
    if (timerThread != null) {
      return true;
    }
    return false;
  }

  /**
   * Bürgt die Überstellung der Ereignisse.
   */
  private void fireEvent() {
    synchronized (this) {
      // Listeners are called in registration order; an exception from one ends the timer thread.
      int count = ListeListener.size();
      for (int index = 0; index < count; index++) {
        TimerListener listener = (TimerListener) ListeListener.get(index);
        listener.timerAction(this);
      }
    }
  }
}
