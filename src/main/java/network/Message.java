package network;

/**
 *  Eine Nachricht des Roboters: ID (ab 128 ein Fehler), bei ID 1 die Position X, Y, Z
 */
public class Message {

	private int iID;
	private float fParam1, fParam2, fParam3;


	public Message(int id) {
		iID = id;
	}


	public Message(int id, float f1, float f2, float f3) {
		this(id);
		fParam1 = f1;
		fParam2 = f2;
		fParam3 = f3;
	}


	public int getID() {
		return iID;
	}


	public float getfParam1() {
		return fParam1;
	}


	public float getfParam2() {
		return fParam2;
	}


	public float getfParam3() {
		return fParam3;
	}
}
