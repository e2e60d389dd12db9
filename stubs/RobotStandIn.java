// RobotStandIn: a stand-in for the robot's command socket, for trying the client on one machine.
// It is not the robot: it moves nothing, only prints the decoded commands and sends the few
// answers the client waits for (position reached, wrong password, image ready).
// Start: java stubs/RobotStandIn.java PORT FTP-FOLDER PASSWORD PICTURE

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class RobotStandIn {
	static final int STX = 0x02, ETX = 0x03, DLE = 0x10;
	static final int INT = 0x01, F0 = 0x04, F1 = 0x08, POS = 0x10, STR = 0x80;

	// Copy of NetPack.initCmdMap(): which fields follow the command ID (index = command ID).
	static final int[] CMD_MAP = {
		0, INT, INT, 0, INT, INT | F0, INT | F0, POS, INT | STR, INT | F0,
		INT | F0, 0, INT | F0, INT, INT, POS, F0, INT, POS | F0, POS | F0 | F1,
		INT, 0, 0, INT | STR, STR, INT | F0 | F1 | POS, 0, 0, 0, 0,
		0
	};

	static Path ftpFolder, picture;
	static String password;

	public static void main(String[] args) {
		if (args.length != 4) {
			System.err.println("Aufruf: java stubs/RobotStandIn.java PORT FTP-FOLDER PASSWORD PICTURE");
			System.exit(2);
		}
		int port;
		try {
			port = Integer.parseInt(args[0]);
		} catch (NumberFormatException e) {
			System.err.println("Fehler: PORT ist keine Zahl: " + args[0]);
			System.exit(2);
			return;
		}
		ftpFolder = Path.of(args[1]);
		password = args[2];
		picture = Path.of(args[3]);
		if (!Files.isReadable(picture)) {
			System.err.println("Fehler: Bild nicht lesbar: " + picture);
			System.exit(2);
		}
		try (ServerSocket server = new ServerSocket(port)) {
			Files.createDirectories(ftpFolder);
			System.out.println("Stand-in wartet auf Port " + port);
			while (true) {
				try (Socket s = server.accept()) {
					System.out.println("Client verbunden: " + s.getRemoteSocketAddress());
					serve(s.getInputStream(), s.getOutputStream());
				} catch (IOException e) {
					System.err.println("Fehler: " + e.getMessage());
				}
				System.out.println("Client getrennt");
			}
		} catch (IOException e) {
			System.err.println("Fehler: " + e.getMessage());
			System.exit(1);
		}
	}

	// Splits the stream into frames (STX ... ETX) and undoes the DLE escaping.
	static void serve(InputStream in, OutputStream out) throws IOException {
		ByteArrayOutputStream frame = null;
		boolean escaped = false;
		int b;
		while ((b = in.read()) != -1) {
			if (b == STX) {
				frame = new ByteArrayOutputStream();
				escaped = false;
			} else if (frame == null) {
				continue; // bytes outside a frame are ignored
			} else if (b == ETX) {
				handle(frame.toByteArray(), out);
				frame = null;
			} else if (b == DLE) {
				escaped = true;
			} else {
				frame.write(escaped ? b - 0x80 : b);
				escaped = false;
			}
		}
	}

	static void handle(byte[] payload, OutputStream out) throws IOException {
		if (payload.length == 0) {
			System.out.println("Leeres Paket");
			return;
		}
		int cmd = payload[0] & 0xFF;
		int bits = cmd < CMD_MAP.length ? CMD_MAP[cmd] : 0;
		ByteBuffer buf = ByteBuffer.wrap(payload, 1, payload.length - 1).order(ByteOrder.LITTLE_ENDIAN);
		StringBuilder line = new StringBuilder("Kommando " + cmd + ":");
		float x = 0, y = 0, z = 0;
		String code = "", text = "";
		try {
			if ((bits & INT) != 0) line.append(" int=").append(buf.getInt());
			if ((bits & F0) != 0) line.append(" f0=").append(buf.getFloat());
			if ((bits & F1) != 0) line.append(" f1=").append(buf.getFloat());
			if ((bits & POS) != 0) {
				x = buf.getFloat();
				y = buf.getFloat();
				z = buf.getFloat();
				code = "" + (char) buf.get() + (char) buf.get();
				line.append(" pos=(" + x + ", " + y + ", " + z + ") " + code);
			}
			if ((bits & STR) != 0) {
				text = new String(payload, buf.position(), buf.remaining(), StandardCharsets.ISO_8859_1);
				buf.position(buf.limit());
				line.append(" string=").append(text);
			}
		} catch (BufferUnderflowException e) {
			System.out.println(line + " (Paket zu kurz)");
			return;
		}
		if (buf.hasRemaining()) line.append(" (+" + buf.remaining() + " Bytes uebrig)");
		System.out.println(line);

		if (cmd == 7) {
			if (code.equals("sa")) { // radius, angle (rad), Z -> X, Y, Z
				float r = x, a = y;
				x = (float) (r * Math.cos(a));
				y = (float) (r * Math.sin(a));
			}
			ByteBuffer pos = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
			pos.putFloat(x).putFloat(y).putFloat(z);
			send(out, 1, pos.array());
		} else if (cmd == 8 && !text.equals(password)) {
			send(out, 136, new byte[0]);
		} else if (cmd == 30) {
			try {
				Files.copy(picture, ftpFolder.resolve("cam.jpg"), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				System.err.println("Fehler beim Kopieren des Bildes: " + e.getMessage());
				return;
			}
			send(out, 2, new byte[0]);
		}
	}

	// Sends one message frame: STX, ID, data, ETX, with ID and data escaped.
	static void send(OutputStream out, int id, byte[] data) throws IOException {
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		frame.write(STX);
		byte[] payload = new byte[data.length + 1];
		payload[0] = (byte) id;
		System.arraycopy(data, 0, payload, 1, data.length);
		for (byte p : payload) {
			int v = p & 0xFF;
			if (v == STX || v == ETX || v == DLE) {
				frame.write(DLE);
				frame.write(0x80 + v);
			} else {
				frame.write(v);
			}
		}
		frame.write(ETX);
		out.write(frame.toByteArray());
		out.flush();
		System.out.println("Antwort: Nachricht " + id);
	}
}
