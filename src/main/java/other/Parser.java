package other;

import network.Command;
import network.NetPack;
import network.Queue;

/**
 * Hinweise zum Parsen der Eingabetexte für Transputer-Kommandos:
 * Die Kommandos sind in einer bestimmten Reihenfolge aufgebaut um Fehler gleich erkennen zu können.
 * 1. Klammer ist Fehler
 * 2. Kommando fehlt oder falsch geschrieben
 * 3. Ins Rest wird geparst
 */
public class Parser {

  /**
   * Error codes read back through getErrorCode; 0 means no error.
   */
  public static int ERROR_BRACE = 1;
  public static int ERROR_UNKNOWN_CMD = 2;

  Queue comQueue = null;

  int errorLine = 0;
  int errorCode = 0;

  public Queue getQueue() {
    return comQueue;
  }

  public int getErrorLine() {
    return errorLine;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public boolean parseString(String text) {
    // Each call starts a fresh queue. After a failure the queue still holds the commands of the
    // lines before the failing one.
    comQueue = new Queue();
    errorLine = 0;
    errorCode = 0;
    // errorLine is the zero-based index in this array, blank and comment lines included, so the
    // first line of the text is 0.
    String[] lines = text.split("\n");
    Command cmd;

    for (int i=0; i<lines.length; i++) {
      // Lowercasing makes keywords case-insensitive but also lowercases string arguments such as
      // bitmap names; trim also removes a trailing carriage return.
      lines[i] = lines[i].trim().toLowerCase();

      // A line of a single character counts as empty too.
      if ( (lines[i].length() <= 1) ||    // ignoriere leere Zeilen
           (lines[i].indexOf("//") == 0)) // ignoriere kommentare
        continue;    // springe zur naechsten Zeile

      // ab hier wird nun die aktuelle Zeile geparst
      // es werden nun die Argumente aus der Zeile herausgenommen.
      String[] args = null;
      try {      
        // Takes the text between the first "(" and the first ")". A missing ")", or a ")" before
        // "(", makes substring throw, which is reported as ERROR_BRACE.
        String arg = lines[i].substring(lines[i].indexOf("(")+1,lines[i].indexOf(")"));
        // Empty parentheses leave args null; any command that then reads args fails with
        // ERROR_UNKNOWN_CMD.
        if (arg.length()!=0) {
          args = arg.split(",");
          for(int j=0; j<args.length; j++) {
            args[j] = args[j].trim();
            // Keywords become numbers: true, close and param_lin give 1; false and open give 0;
            // param_direct gives 2.
            if (args[j].equals("true"))
              args[j]="1";
            else if (args[j].equals("false"))
              args[j]="0";
            else if (args[j].equals("close"))
              args[j]="1";
            else if (args[j].equals("open"))
              args[j]="0";
            else if (args[j].equals("param_lin"))
              args[j]="1";
            else if (args[j].equals("param_direct"))
              args[j]="2";            
          }
        }
        else {
          args = null;
        }
      }
      catch (Exception e) {
        errorLine = i;
        errorCode = ERROR_BRACE;
        return false;
      }

      // hier wird geparst nachdem die Argument herausgezogen wurden
      // d.h. die String-Argumente sind in ein String-Array abgelegt wurdem
      try {
        // am Anfang einer jeden Zeile steht das Kommando
        // danach folgen die Parameter in der Runden Klammer,
        // Seperiert durch ein blank und einem Komma.

        if ((lines[i].indexOf("moveposition") == 0) && (args[3].length() == 2)) {   
          // ACHTUNG: hier wird keine PositionsPrüfung vorgenommen!!
          if (args[3].charAt(0) == 'k') {
            // Kartesische Koordinaten, Werte werden unveraendert uebernommen
            cmd = new Command(NetPack.MOVEPOS, 0.0f, 0.0f, Float.parseFloat(args[0]), Float.parseFloat(args[1]),
                              Float.parseFloat(args[2]), args[3]);
          }
          else {
            // Roboterkoordinaten: zweiter Wert wird von Grad in Rad umgewandelt
            cmd = new Command(NetPack.MOVEPOS, 0.0f, 0.0f, Float.parseFloat(args[0]),
                              posToRad(Float.parseFloat(args[1])), Float.parseFloat(args[2]), args[3]);
          }
        }
        else if ((lines[i].indexOf("camif") == 0)) {   
          // ACHTUNG: besonderes Kommando --> iParameter mit reinrechnen. --> 5 Parameter !!!
          cmd = new Command(NetPack.CAMIF, Float.parseFloat(args[3]), Float.parseFloat(args[4]),
                            Float.parseFloat(args[0]), Float.parseFloat(args[1]), 0.0f, "ka");
          // camif takes five arguments: 3 and 4 fill the first two floats, 0 and 1 the position,
          // and 2 the integer parameter.
          cmd.setiParam(Integer.parseInt(args[2]));
        }
        else if ((lines[i].indexOf("camelse") == 0)) {
          cmd = new Command(NetPack.CAMELSE);
        }
        else if ((lines[i].indexOf("camendif") == 0)) {
          cmd = new Command(NetPack.CAMENDIF);
        }
        else if ((lines[i].indexOf("grip") == 0)) {

          // ACHTUNG: Zuschalten des Greifers, Parameter: 1=AN, 0=AUS
          cmd = new Command(NetPack.GRIP, Integer.parseInt(args[0]), 0.0f);
        }
        else if ((lines[i].indexOf("halt") == 0)) {
          cmd = new Command(NetPack.HALT);
        }
        else if ((lines[i].indexOf("offset") == 0) && (args[3].length() == 2)) {
          // ACHTUNG: hier wird keine PositionsPrüfung vorgenommen!!
          cmd = new Command(NetPack.OFFSET, 0.0f, 0.0f, Float.parseFloat(args[0]),
                             Float.parseFloat(args[1]), Float.parseFloat(args[2]), args[3]);
        }
        else if ((lines[i].indexOf("motionspeed") == 0)) {
          // 1 Parameter: nur float !
          cmd = new Command(NetPack.MOTION_PERC, 0, Float.parseFloat(args[0]));
        }
        else if ((lines[i].indexOf("motionparam") == 0)) {
          // n Parameter: nur int !
          int p = 0;
          // Arguments are summed, e.g. motionparam(param_lin, param_direct) gives 1 + 2 = 3.
          for(int j=0; j<args.length; j++)
            p += Integer.parseInt(args[j]);

          cmd = new Command(NetPack.MOTION_PARAM, p, 0.0f);
        }
        else if ((lines[i].indexOf("settransobj") == 0)) {
          // 1 Parameter: nur int
          cmd = new Command(NetPack.SET_CUR_TRANSOBJ, Integer.parseInt(args[0]), 0.0f);
        }
        else if ((lines[i].indexOf("loadbitmap") == 0)) {
          // Argument 0 is the bitmap name and argument 1 the integer value.
          cmd = new Command(NetPack.LOAD_BITMAP, Integer.parseInt(args[1]), args[0]);
        }
        else if ((lines[i].indexOf("savebitmap") == 0)) {
          cmd = new Command(NetPack.SAVE_BITMAP, 0, args[0]);
        }
        else if ((lines[i].indexOf("defineobstaclecircle") == 0) && (args[3].length() == 2)) {     
          // ACHTUNG: ronX=radius, ronZ=hight !
          // hier wird keine PositionsPrüfung vorgenommen!!
          cmd = new Command(NetPack.OBSTACLE_CIRCLE, Float.parseFloat(args[4]), 0.0f, Float.parseFloat(args[0]),
                                Float.parseFloat(args[1]), Float.parseFloat(args[2]), args[3]);
        }
        else if ((lines[i].indexOf("defineobstaclerect") == 0) && (args[3].length() == 2)) {     
          // ACHTUNG: ronX=height, ronZ=width !
          // hier wird keine PositionsPrüfung vorgenommen!!
          cmd = new Command(NetPack.OBSTACLE_RECT, Float.parseFloat(args[4]), Float.parseFloat(args[5]), Float.parseFloat(args[0]),
                                Float.parseFloat(args[1]), Float.parseFloat(args[2]), args[3]);
        }

        else if ((lines[i].indexOf("movemodule") == 0) && (lines[i].indexOf("movemodulestep") != 0)) {
          int m = Integer.parseInt(args[0]);
          // Module 4 takes degrees, which are converted to radians. All other modules take
          // millimetres, e.g. 250 becomes 0.25 m.
          if (m == 4) {
            // Nur Winkel umwandeln
            cmd = new Command(NetPack.MOVEMOD, m, posToRad(Float.parseFloat(args[1])));
          }
          else {
            cmd = new Command(NetPack.MOVEMOD, m, posToMeter(Float.parseFloat(args[1])));
          }
        }
        else if ((lines[i].indexOf("movemodulestep") == 0)) {
          // The step value is passed on unconverted.
          cmd = new Command(NetPack.MOVEMODSTEP, Integer.parseInt(args[0]), Float.parseFloat(args[1]));
        }
        else if ((lines[i].indexOf("waithome") == 0)) {
         // This test must stay before the "wait" test, which would otherwise also match
         // "waithome".
         cmd = new Command(NetPack.WAITHOME);
        }

        else if ((lines[i].indexOf("wait") == 0)) {
          // es können mehrere module gleichzeitig gewartet werden, das wird durch
          // das bitOr erreicht.
          int w = 0;
          // Value 2 ors in 1, 3 ors in 2 and 4 ors in 4, e.g. wait(2, 4) gives 5 and wait(2, 2)
          // gives 1. Any other value fails the line.
          for(int j=0; j<args.length; j++) {
            if (args[j].equals("2"))
              w|=NetPack.WAIT_2;   // X-Achse v3
            else if (args[j].equals("3"))
              w|=NetPack.WAIT_3;   // Y-Achse v3
            else if (args[j].equals("4"))
              w|=NetPack.WAIT_4;   // Gamma v3
            else
              throw new Exception();
          }
          if (w>7) throw new Exception();  // Bitmaske darf 7 nicht ueberschreiten
          cmd = new Command(NetPack.WAIT, w, 0.0f);
        }

        else if ((lines[i].indexOf("home") == 0)) {
          cmd = new Command(NetPack.HOME, Integer.parseInt(args[0]), 0.0f);
        }
        else if ((lines[i].indexOf("reset") == 0)) {
          cmd = new Command(NetPack.RESET, Integer.parseInt(args[0]), 0.0f);
        }
        else if ((lines[i].indexOf("rampvel") == 0)) {
          cmd = new Command(NetPack.RAMPVEL, Integer.parseInt(args[0]), Float.parseFloat(args[1]));
        }
        else if ((lines[i].indexOf("rampacc") == 0)) {
          cmd = new Command(NetPack.RAMPACC, Integer.parseInt(args[0]), Float.parseFloat(args[1]));
        }

        else if ((lines[i].indexOf("sleep") == 0)) {
          cmd = new Command(NetPack.SLEEP, Integer.parseInt(args[0]), 0.0f);
        }

        else if ((lines[i].indexOf("savedatabase") == 0)) {   
          cmd = new Command(NetPack.SAVE_DATABASE);
        }
        else if ((lines[i].indexOf("refreshdatabase") == 0)) {   
          cmd = new Command(NetPack.REFRESH_DATABASE);
        }



        else
          throw new Exception();

        comQueue.enqueue(cmd);  // Kommando gefunden --> Enqueue'n

      }
      catch (Exception e) {
        // An unknown keyword, a missing or unparsable argument, too few arguments, or a position
        // code that is not two characters long all end here.
        errorLine = i;
        errorCode = ERROR_UNKNOWN_CMD;
        return false;
      }

    }
    return true;
  }

  
  /**
   * e.g. 1500 mm gives 1.5 m.
   */
  private float posToMeter(float millimeter) {
    return millimeter/1000.0f;
  }

  /**
   * Used for module 4 and for moveposition when the position code does not start with 'k'; e.g. 90
   * gives about 1.5708.
   */
  private float posToRad(float grad) {
    return grad*(float)Math.PI/180.0f;
  }
}
