/*
 * Receiver for Timer ticks, called on the timer's own thread.
 */
package other;

public interface TimerListener {
  public void timerAction(Timer timer);
}
