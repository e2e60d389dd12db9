package network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import other.Parser;

/** Program text through Parser and NetPack, as the program sends it. */
public class NetPackTest {

	public static byte[] bytes(int... values) {
		byte[] b = new byte[values.length];
		for (int i = 0; i < values.length; i++)
			b[i] = (byte) values[i];
		return b;
	}

	static byte[] frame(Command c) {
		NetPack p = new NetPack(c);
		return Arrays.copyOf(p.getNData(), p.getPackLen());
	}

	static byte[] parseOne(String line) {
		Parser parser = new Parser();
		assertTrue(parser.parseString(line), line);
		assertEquals(1, parser.getQueue().size());
		return frame((Command) parser.getQueue().elementAt(0));
	}

	@Test
	void programLinesBecomeFrames() {
		// module 4: 90 degrees sent as radians (0x3FC90FDB)
		assertArrayEquals(bytes(0x02, 5, 4, 0, 0, 0, 0xDB, 0x0F, 0xC9, 0x3F, 0x03), parseOne("MoveModule(4, 90)"));
		// other modules: millimetres sent as metres, 250 mm = 0.25f (0x3E800000); module 2 is escaped
		assertArrayEquals(bytes(0x02, 5, 0x10, 0x82, 0, 0, 0, 0, 0, 0x80, 0x3E, 0x03), parseOne("MoveModule(2, 250)"));
		assertArrayEquals(bytes(0x02, 1, 5, 0, 0, 0, 0x03), parseOne("Wait(2,4)"));
		assertArrayEquals(bytes(0x02, 23, 1, 0, 0, 0, 'w', 'a', 'l', 'l', 0x03), parseOne("LoadBitmap(Wall, true)"));
		assertArrayEquals(bytes(0x02, 14, 1, 0, 0, 0, 0x03), parseOne("Grip(close)"));
		assertArrayEquals(bytes(0x02, 17, 0x10, 0x83, 0, 0, 0, 0x03), parseOne("MotionParam(param_lin, param_direct)"));
		// int 3 is escaped as 0x10 0x83; floats 4, 5, then position 1, 2, 0 and "ka"
		assertArrayEquals(bytes(0x02, 25, 0x10, 0x83, 0, 0, 0, 0, 0, 0x80, 0x40, 0, 0, 0xA0, 0x40,
				0, 0, 0x80, 0x3F, 0, 0, 0, 0x40, 0, 0, 0, 0, 'k', 'a', 0x03), parseOne("CamIf(1,2,3,4,5)"));
		// sa: the second value is converted from degrees, 180 = PI (0x40490FDB)
		assertArrayEquals(bytes(0x02, 7, 0, 0, 0xC8, 0x42, 0xDB, 0x0F, 0x49, 0x40, 0, 0, 0x48, 0x42, 's', 'a', 0x03),
				parseOne("MovePosition(100, 180, 50, sa)"));
	}

	@Test
	void waitHomeIsNotReadAsWait() {
		assertArrayEquals(bytes(0x02, 11, 0x03), parseOne("WaitHome()"));
	}

	@Test
	void runCommandCarriesRepeatCountAndPassword() {
		// 1000 = 0x3E8: its low byte E8, then 03 escaped
		assertArrayEquals(bytes(0x02, 8, 0xE8, 0x10, 0x83, 0, 0, 'p', 'w', 0x03), frame(new Command(8, 1000, "pw")));
		// a password longer than the fixed fields leave room for
		byte[] longPw = frame(new Command(8, 0, "x".repeat(40)));
		assertEquals(2 + 4 + 40 + 1, longPw.length);
		assertEquals('x', longPw[45]);
		// the halt command's own ID 3 is escaped too
		assertArrayEquals(bytes(0x02, 0x10, 0x83, 0x03), frame(new Command(3)));
	}

	@Test
	void faultyLinesGiveTheirLineAndCode() {
		Parser parser = new Parser();
		assertFalse(parser.parseString("// Kommentar\nHalt()\nFoo(1)\nHalt()"));
		assertEquals(2, parser.getErrorLine());
		assertEquals(Parser.ERROR_UNKNOWN_CMD, parser.getErrorCode());

		assertFalse(parser.parseString("Halt()\nGrip(1"));
		assertEquals(1, parser.getErrorLine());
		assertEquals(Parser.ERROR_BRACE, parser.getErrorCode());

		// Wait accepts only modules 2, 3 and 4
		assertFalse(parser.parseString("Wait(5)"));
		assertEquals(Parser.ERROR_UNKNOWN_CMD, parser.getErrorCode());

		assertTrue(parser.parseString("Halt()\n\n// nur Kommentar\nSleep(10)"));
		assertEquals(2, parser.getQueue().size());
	}
}
