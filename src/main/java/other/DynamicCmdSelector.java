package other;

/**
 * A selection started with a packet name is cancelled without one.
 */
public interface DynamicCmdSelector {
  
  /**
   * Startet die Selektion eines Kommandos.
   *
   * @param packetName Packetname des gewählten Packets
   */
  public void startDynamicCmdSelect(String packetName);
  
  /**
   * Selektion des Kommandos wurde abgebrochen.
   */
  public void cancelDynamicCmdSelect(); 
}
