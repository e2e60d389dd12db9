package network;

import java.math.BigInteger;

/**
 *  Baut aus einem Kommando ein Netzwerkpaket (STX, Command ID, Parameter, ETX)
 */
public class NetPack {
	public final static int CMD_MAP_SIZE = 35;
	public final static int PACK_SIZE = 32;

	public final static int WAIT = 1;
	public final static int HOME = 2;
	public final static int HALT = 3;
	public final static int RESET = 4;
	public final static int MOVEMOD = 5;
	public final static int MOVEMODSTEP = 6;
	public final static int MOVEPOS = 7;
	public final static int PRG_START = 8;
	public final static int RAMPVEL = 9;
	public final static int RAMPACC = 10;
	public final static int WAITHOME = 11;
	public final static int WAITPOS = 12;
	public final static int SLEEP = 13;
	public final static int GRIP = 14;
	public final static int OFFSET = 15;
	public final static int MOTION_PERC = 16;
	public final static int MOTION_PARAM = 17;
	public final static int OBSTACLE_CIRCLE = 18;
	public final static int OBSTACLE_RECT = 19;
	public final static int SET_CUR_TRANSOBJ = 20;
	public final static int SAVE_DATABASE = 21;
	public final static int REFRESH_DATABASE = 22;
	public final static int LOAD_BITMAP = 23;
	public final static int SAVE_BITMAP = 24;
	public final static int CAMIF = 25;
	public final static int CAMELSE = 26;
	public final static int CAMENDIF = 27;
	public final static int GETPOS = 28;
	public final static int EXITPRG = 29;
	public final static int IMAGEREQUEST = 30;

	public final static int PARAM_LIN = 0x01;
	public final static int PARAM_DIRECT = 0x02;
	public final static int PARAM_INT1 = 0x01;
	public final static int PARAM_INT2 = 0x02;
	public final static int PARAM_FLOAT1 = 0x04;
	public final static int PARAM_FLOAT2 = 0x08;
	public final static int PARAM_POS = 0x10;
	public final static int PARAM_UNKN1 = 0x20;
	public final static int PARAM_UNKN2 = 0x40;
	public final static int PARAM_STRING = 0x80;

	public final static int WAIT_2 = 1;
	public final static int WAIT_3 = 2;
	public final static int WAIT_4 = 4;

	private byte[] nData;
	private int iPackLen;
	private int[] iCmdMap = new int[CMD_MAP_SIZE];

	/**
	 * Konstruktor
	 *
	 *@param  c
	 */
	public NetPack(Command c) {
		// The command map must be filled before createNPack, because its bits decide which
		// parameters are written; substitute then replaces nData with the escaped packet.
		initCmdMap();
		// PACK_SIZE holds the fixed fields; a string parameter adds its own length.
		nData = new byte[PACK_SIZE + c.getsParam().length];
		iPackLen = substitute(createNPack(c));
	}


	/**
	 *  Ersetzt verbotene Zeichen und setzt im Feld nData ein
	 *
	 *@param  iLen
	 *@return      Paketlaenge nach der Ersetzung
	 */
	public int substitute(int iLen) {
		// Escaping at most doubles each payload byte, so twice the length always fits.
		byte[] cData = new byte[2 * iLen];
		int i, oPos = 1;
		cData[0] = (byte) 0x02;
		// The STX at index 0 and the ETX at iLen-1 are skipped and written fresh, so only payload
		// bytes get escaped.
		for (i = 1; i < (iLen - 1); i++) {
			if ((nData[i] == (byte) 0x02) || (nData[i] == (byte) 0x03) || (nData[i] == (byte) 0x10)) {
				// 0x02, 0x03 and 0x10 become 0x10 followed by 0x80 plus the byte, e.g. 0x03
				// becomes 0x10 0x83, so each one adds a byte.
				cData[oPos++] = (byte) 0x10;
				cData[oPos] = (byte) (0x80 + nData[i]);
			} else {
				cData[oPos] = nData[i];
			}
			oPos++;
		}
		cData[oPos] = (byte) 0x03;

		nData = cData;
		// oPos is at the ETX, so the length is oPos + 1, e.g. iLen 6 with one escaped byte gives
		// 7.
		return oPos + 1;
	}


	/**
	 *  Gibt das Nachrichtenpaket im protokollspezifischem Format zurueck
	 *
	 *@return    Das Paket
	 */
	public byte[] getNData() {
		return nData;
	}


	/**
	 *  Gibt die Datenmenge im Paket zurueck (als Index gedacht)
	 *
	 *@return    Anzahl der Daten im Paket
	 */
	public int getPackLen() {
		// nData may be longer than the packet; only the first getPackLen() bytes are the packet.
		return iPackLen;
	}


	/**
	 *  Befuellt das Feld nData mit den Daten aus dem Kommando c
	 *
	 *@param  c
	 *@return      Groesse der verwendeten Bytes im Paket
	 */
	private int createNPack(Command c) {
		nData[0] = (byte) 0x02;
		nData[1] = (byte) (c.getCommandID());

		// The command ID indexes the map directly and must be between 0 and CMD_MAP_SIZE - 1.
		BigInteger bi = new BigInteger(Integer.toString(
				(iCmdMap[c.getCommandID()])));
				
		int iPtr;
		iPtr = 2;


		if (bi.testBit(0) == true) {
			splitiParam(c.getiParam(), iPtr);
			iPtr += 4;
		}
		// Bits are tested in ascending order, so the field layout is fixed. For command 25: int at
		// 2, floats at 6 to 25, chars at 26 and 27, ETX at 28, length 29 before escaping.
		if (bi.testBit(2) == true) {
			splitfParam(c.getfParam(0), iPtr);
			iPtr += 4;
		}
		if (bi.testBit(3) == true) {
			splitfParam(c.getfParam(1), iPtr);
			iPtr += 4;
		}

		// A position is three floats (fParam 2 to 4) plus two chars, 14 bytes in all.
		if (bi.testBit(4) == true) {
			splitfParam(c.getfParam(2), iPtr);
			iPtr += 4;
			splitfParam(c.getfParam(3), iPtr);
			iPtr += 4;
			splitfParam(c.getfParam(4), iPtr);
			iPtr += 4;
			char[] sParam = c.getsParam();
			nData[iPtr++] = (byte) sParam[0];
			nData[iPtr++] = (byte) sParam[1];
			
		} 
		
		// The string is sent one byte per char with no length prefix; the cast keeps only the low
		// 8 bits.
		if (bi.testBit(7) == true) {
			char[] sParam = c.getsParam();
			
			System.out.println(iPtr+"-"+(iPtr+c.getsParam().length));
				for (int i = 0; i < c.getsParam().length; i++) {
					nData[iPtr++] = (byte) sParam[i];
				}
				}
		
		
		nData[iPtr++] = (byte) 0x03;

		// The count includes STX and ETX.
		return iPtr;
	}


	/**
	 *  Schreibt einen Int-Wert als 4 Bytes (Little Endian) in nData
	 *
	 *@param  iParam Wert
	 *@param  i      Startindex in nData
	 */
	private void splitiParam(int iParam, int i) {
		// Least significant byte first, e.g. 0x12345678 becomes 78 56 34 12.
		nData[i] = (byte) (iParam);
		nData[i + 1] = (byte) (iParam >> 8);
		nData[i + 2] = (byte) (iParam >> 16);
		nData[i + 3] = (byte) (iParam >> 24);
	}


	/**
	 * Schreibt einen Float-Wert als 4 Bytes (Little Endian) in nData
	 *
	 *@param  fParam Wert
	 *@param  i      Startindex in nData
	 */
	private void splitfParam(float fParam, int i) {
		// Raw bits keep NaN payloads; 1.0f (0x3F800000) becomes 00 00 80 3F.
		int x = Float.floatToRawIntBits(fParam);
		nData[i] = (byte) (x);
		nData[i + 1] = (byte) (x >> 8);
		nData[i + 2] = (byte) (x >> 16);
		nData[i + 3] = (byte) (x >> 24);
	}


	/**
	 * Legt je Kommando fest, welche Parameter gesendet werden
	 * (Bit 0: Int, Bit 2/3: Float, Bit 4: Position, Bit 7: String)
	 */
	private void initCmdMap() {

		iCmdMap[WAIT] = PARAM_INT1;
		iCmdMap[HOME] = PARAM_INT1;
		// A zero entry sends only STX, command ID and ETX. This also holds for index 0 and 31 to
		// 34, which are never set.
		iCmdMap[HALT] = 0;
		iCmdMap[RESET] = PARAM_INT1;
		iCmdMap[MOVEMOD] = PARAM_INT1 | PARAM_FLOAT1;
		iCmdMap[MOVEMODSTEP] = PARAM_INT1 | PARAM_FLOAT1;
		iCmdMap[MOVEPOS] = PARAM_POS;
		iCmdMap[PRG_START] = PARAM_STRING | PARAM_INT1;
		iCmdMap[RAMPVEL] = PARAM_INT1 | PARAM_FLOAT1;
		iCmdMap[RAMPACC] = PARAM_INT1 | PARAM_FLOAT1;
		iCmdMap[WAITHOME] = 0;
		iCmdMap[WAITPOS] = PARAM_INT1 | PARAM_FLOAT1;
		iCmdMap[SLEEP] = PARAM_INT1;
		iCmdMap[GRIP] = PARAM_INT1;
		iCmdMap[OFFSET] = PARAM_POS;
		iCmdMap[MOTION_PERC] = PARAM_FLOAT1;
		iCmdMap[MOTION_PARAM] = PARAM_INT1;
		iCmdMap[OBSTACLE_CIRCLE] = PARAM_POS | PARAM_FLOAT1;
		iCmdMap[OBSTACLE_RECT] = PARAM_POS | PARAM_FLOAT2 | PARAM_FLOAT1;
		iCmdMap[SET_CUR_TRANSOBJ] = PARAM_INT1;
		iCmdMap[SAVE_DATABASE] = 0;
		iCmdMap[REFRESH_DATABASE] = 0;
		iCmdMap[LOAD_BITMAP] = PARAM_STRING | PARAM_INT1;
		iCmdMap[SAVE_BITMAP] = PARAM_STRING;
		iCmdMap[CAMIF] = PARAM_POS | PARAM_FLOAT2 | PARAM_FLOAT1 | PARAM_INT1;
		iCmdMap[CAMELSE] = 0;
		iCmdMap[CAMENDIF] = 0;
		iCmdMap[GETPOS] = 0;
		iCmdMap[EXITPRG] = 0;
		iCmdMap[IMAGEREQUEST] = 0;

	}


}
