package network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

import other.ConnectionNotifier;
import other.Timer;
import other.TimerListener;

/**
 *  Kommando-Verbindung zum Roboter: sendet die Kommandos der comQueue als NetPack und
 *  macht aus den Paketen des Roboters Messages (STX, ID, bei ID 1 drei Floats, ETX)
 */
public class NClient implements TimerListener {

	public final static int CMD_PORT = 4711;
	private final static int CONNECT_TIMEOUT = 3000;

	private Socket socket = null;
	private InputStream in;
	private OutputStream out;

	private Queue comQueue;
	private Queue msgQueue;
	private ConnectionNotifier notifier;

	// Empfangenes, noch unvollstaendiges Paket (ohne STX, Ersetzungen aufgeloest)
	private ByteArrayOutputStream frame = null;
	private boolean bEscape = false;


	public NClient(Queue cQueue, Queue mQueue, ConnectionNotifier notifier) {
		comQueue = cQueue;
		msgQueue = mQueue;
		this.notifier = notifier;
	}


	/**
	 *  Verbindet mit dem Kommando-Port des Roboters
	 *
	 *@param  ip  Adresse des Servers
	 *@return     true, wenn die Verbindung besteht
	 */
	public boolean connect(String ip) {
		boolean bOk;
		synchronized (this) {
			try {
				Socket s = new Socket();
				s.connect(new InetSocketAddress(ip, CMD_PORT), CONNECT_TIMEOUT);
				// Kurzes Timeout: gelesen wird nur, was schon angekommen ist
				s.setSoTimeout(1);
				in = s.getInputStream();
				out = s.getOutputStream();
				frame = null;
				socket = s;
			} catch (IOException e) {
				System.out.println("Command-Verbindung fehlgeschlagen: " + e.getMessage());
			}
			bOk = socket != null;
		}
		notifier.connectionNotification();
		return bOk;
	}


	public void disconnect() {
		synchronized (this) {
			close();
		}
		notifier.connectionNotification();
	}


	public boolean isConnected() {
		return socket != null;
	}


	/**
	 *  Prueft die Verbindung; eine abgebrochene wird geschlossen und gemeldet
	 */
	public void checkConnection() {
		boolean bDropped;
		synchronized (this) {
			bDropped = isConnected() && !receive();
		}
		handOnMessages();
		if (bDropped) {
			notifier.connectionNotification();
		}
	}


	/**
	 *  Sendet alle wartenden Kommandos und liest die Nachrichten des Roboters
	 *
	 *@param  timer  Kommando-Timer
	 */
	public void timerAction(Timer timer) {
		boolean bDropped = false;
		synchronized (this) {
			if (!isConnected()) {
				return;
			}
			try {
				while (comQueue.size() > 0) {
					NetPack pack = new NetPack((Command) comQueue.dequeue());
					out.write(pack.getNData(), 0, pack.getPackLen());
				}
				out.flush();
				bDropped = !receive();
			} catch (IOException e) {
				close();
				bDropped = true;
			}
		}
		handOnMessages();
		if (bDropped) {
			notifier.connectionNotification();
		}
	}


	/**
	 *  Liest alle angekommenen Bytes und legt jedes vollstaendige Paket als Message in die msgQueue
	 *
	 *@return    false, wenn die Verbindung abgebrochen ist (sie ist dann geschlossen)
	 */
	private boolean receive() {
		byte[] buf = new byte[256];
		try {
			while (true) {
				int n;
				try {
					n = in.read(buf);
				} catch (SocketTimeoutException e) {
					return true;
				}
				if (n < 0) {
					close();
					return false;
				}
				for (int i = 0; i < n; i++) {
					addByte(buf[i] & 0xff);
				}
			}
		} catch (IOException e) {
			close();
			return false;
		}
	}


	private void addByte(int b) {
		if (b == 0x02) {
			frame = new ByteArrayOutputStream();
			bEscape = false;
		} else if (frame == null) {
			return;
		} else if (b == 0x03) {
			msgQueue.enqueue(toMessage(frame.toByteArray()));
			frame = null;
		} else if (b == 0x10) {
			bEscape = true;
		} else {
			frame.write(bEscape ? b - 0x80 : b);
			bEscape = false;
		}
	}


	private Message toMessage(byte[] data) {
		if (data.length < 13) {
			return new Message(data.length > 0 ? data[0] & 0xff : 0);
		}
		return new Message(data[0] & 0xff, toFloat(data, 1), toFloat(data, 5), toFloat(data, 9));
	}


	private float toFloat(byte[] data, int i) {
		// Little Endian, wie NetPack die Floats schreibt
		return Float.intBitsToFloat((data[i] & 0xff) | (data[i + 1] & 0xff) << 8
				| (data[i + 2] & 0xff) << 16 | (data[i + 3] & 0xff) << 24);
	}


	/**
	 *  Gibt die empfangenen Nachrichten ausserhalb der Sperre an den Notifier weiter
	 */
	private void handOnMessages() {
		while (true) {
			Message msg;
			synchronized (this) {
				if (msgQueue.size() == 0) {
					return;
				}
				msg = (Message) msgQueue.dequeue();
			}
			notifier.messageEvent(msg);
		}
	}


	private void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
		socket = null;
		frame = null;
	}
}
