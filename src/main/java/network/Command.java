package network;

/**
 *  Ein Kommando an den Roboter: Kommando-ID mit den Parametern, die NetPack je ID versendet
 *  (ein Int, fuenf Floats - 0 und 1 frei, 2 bis 4 die Position - und ein String)
 */
public class Command {

	private int iCommandID;
	private int iParam = 0;
	private float[] fParam = new float[5];
	private char[] sParam = new char[0];


	public Command(int id) {
		iCommandID = id;
	}


	public Command(int id, int iParam, float fParam) {
		this(id);
		this.iParam = iParam;
		this.fParam[0] = fParam;
	}


	/**
	 *@param  sParam  Passwort oder Bitmapname, wird ganz gesendet
	 */
	public Command(int id, int iParam, String sParam) {
		this(id);
		this.iParam = iParam;
		this.sParam = sParam.toCharArray();
	}


	/**
	 *@param  sParam  Positionscode aus zwei Zeichen ("ka" kartesisch, "sa" sphaerisch)
	 */
	public Command(int id, float f0, float f1, float f2, float f3, float f4, String sParam) {
		this(id);
		fParam = new float[] {f0, f1, f2, f3, f4};
		this.sParam = sParam.toCharArray();
	}


	public int getCommandID() {
		return iCommandID;
	}


	public int getiParam() {
		return iParam;
	}


	public void setiParam(int iParam) {
		this.iParam = iParam;
	}


	public float getfParam(int index) {
		return fParam[index];
	}


	public char[] getsParam() {
		return sParam;
	}
}
