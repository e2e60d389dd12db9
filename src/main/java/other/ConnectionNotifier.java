/*
 * Callback contract for connection notifications and received network messages.
 */
package other;

import network.Message;

public interface ConnectionNotifier {
  public void connectionNotification();  
  public void messageEvent(Message msg);  
}
