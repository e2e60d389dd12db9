/*
 * Loads a SettingsData object from the config file by Java serialization when constructed, and
 * saves it back on request. getData returns the live instance, so edits persist only after
 * writeObject.
 */
package other;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SettingsHandler {
  private SettingsData mSettingsData;

  public SettingsHandler() {
    readObject();
  }

  public SettingsData getData() {
    return mSettingsData;
  }
  
  public void readObject() {
    try (FileInputStream  fs = new FileInputStream(PathHelp.specFileConfig());
         ObjectInputStream is = new ObjectInputStream(fs)) {
      mSettingsData = (SettingsData) is.readObject();
    }
    catch (Exception e) {
      // Any read failure, such as a missing file or an incompatible class, swaps in defaults and
      // writes them out, so the next start finds a file.
      mSettingsData = new SettingsData();
      writeObject();
      System.out.println("SettingsData konnte nicht gelesen werden.");
    }
  }

  public void writeObject() {
    try (FileOutputStream  fs = new FileOutputStream(PathHelp.specFileConfig());
         ObjectOutputStream os = new ObjectOutputStream(fs)) {
      os.writeObject(mSettingsData);
    } catch(IOException e){
      System.out.println("SettingsData konnte nicht gespeichert werden.");
    }
  }
}
