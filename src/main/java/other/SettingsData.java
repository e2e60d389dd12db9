package other;

import java.io.Serializable;

/**
 * Stored with Java serialization and no serialVersionUID, so changing the fields can make an
 * existing config.dat unreadable; SettingsHandler then falls back to defaults.
 */
public class SettingsData implements Serializable {
  public boolean startMaximized = false;    // Startgröße des Programms
  public String  ipAddress   = "127.0.0.1";  // IP-Adresse des Servers
  public int  cmdTimerInterv = 100;       // Intervall für Befehlstimer in ms
  public int  netTimerInterv = 5000;      // Intervall für netzwerktimer in ms
  public String sqlUser      = "appuser";// Datenbankconnect
  public String sqlPassw     = "";
  public String ftpUser      = "appuser";
  public String ftpPassw     = "CHANGE_ME";
  public String ftpDir       = ".\\ftpdir\\bitmaps\\";
  public String cmdPassw     = "CHANGE_ME";
}
