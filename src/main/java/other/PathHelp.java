/*
 * Builds path strings from the user.dir and file.separator system properties and fixed folder and
 * file names. Every directory method ends with the platform separator, so a file name can be
 * appended directly. Each file method resolves inside the config folder. All directories except
 * the icon one sit under the working directory.
 */
package other;

public class PathHelp {
  
  private static String IMAGE_FOLDER  = "images";
  private static String CONFIG_FOLDER = "config";
  private static String ICON_FOLDER   = "icons";
  private static String HELP_FOLDER   = "help";
  private static String TOOLTIP_FOLDER= "tooltip";
  
  private static String CONFIG_FILE   = "config.dat";
  private static String STD_OBS_FILE  = "img_obs.bmp";
  private static String BLANK_OBJ_FILE= "blank.obj";
  private static String STD_CAM_FILE  = "img_cam.jpg";
  
  public static String userDir() {  
    return System.getProperty("user.dir");
  }
  
  public static String userDirSep() {  
    return new StringBuffer(userDir()).append(pathSep()).toString();
  }
   
  public static String pathSep() {  
    return System.getProperty("file.separator");
  }
  
  public static String specDirImageSep() {
    return new StringBuffer(userDirSep()).append(IMAGE_FOLDER).append(pathSep()).toString();
  }
  
  public static String specDirConfigSep() {
    return new StringBuffer(userDirSep()).append(CONFIG_FOLDER).append(pathSep()).toString();
  }
  
  /**
   * Unlike the others this path is rooted at "/" rather than the working directory; with a "\"
   * separator it yields "/icons\".
   */
  public static String specDirIconSep() {
    return new StringBuffer("/").append(ICON_FOLDER).append(pathSep()).toString();
  }
  
   public static String specDirHelpSep() {
    return new StringBuffer(userDirSep()).append(HELP_FOLDER).append(pathSep()).toString();
  }
   
  /**
   * Nested inside the help folder, for example "/opt/app/help/tooltip/".
   */
  public static String specDirTooltipSep() {
    return new StringBuffer(specDirHelpSep()).append(TOOLTIP_FOLDER).append(pathSep()).toString();
  }
  
  /**
   * With user.dir "/opt/app" and separator "/", this gives "/opt/app/config/config.dat".
   */
  public static String specFileConfig() {
    return new StringBuffer(specDirConfigSep()).append(CONFIG_FILE).toString();
  }
  
  public static String specFileObsImg() {
    return new StringBuffer(specDirConfigSep()).append(STD_OBS_FILE).toString();
  }
  
  public static String specFileBlankObj() {
    return new StringBuffer(specDirConfigSep()).append(BLANK_OBJ_FILE).toString();
  }
  
  public static String specFileStdCam() {
    return new StringBuffer(specDirConfigSep()).append(STD_CAM_FILE).toString();
  }
  
}
