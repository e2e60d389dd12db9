/*
 * These tests drive NetworkHandler's command link against a ServerSocket on loopback at
 * NClient.CMD_PORT, which plays the robot. setUp gives the handler a ConnectionNotifier that
 * counts connection notifications and queues each incoming Message, so the test thread can wait on
 * that queue. The tests check the bytes a queued Command puts on the wire, the Messages parsed
 * from frames the fake robot sends, the handler noticing a dropped link, the command timer thread
 * stopping on disconnect, and a failed connect.
 */
package network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import other.ConnectionNotifier;
import other.SettingsData;
import other.Timer;

/** The command link through NetworkHandler against a listener on loopback in the robot's place. */
class NClientTest {

	/**
	 * Filled by the notifier as frames arrive and read with poll timeouts, so a test waits for
	 * asynchronous delivery instead of assuming it has already happened.
	 */
	final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();
	/**
	 * Atomic so increments made from the notifier callback are seen by the test thread.
	 */
	final AtomicInteger notifications = new AtomicInteger();
	NetworkHandler handler;
	ServerSocket robotPort;

	@BeforeEach
	void setUp() throws Exception {
		SettingsData data = new SettingsData();
		// A short interval makes the handler's ticks come often, well inside the 5-second waits
		// below.
		data.cmdTimerInterv = 20;
		handler = new NetworkHandler(new ConnectionNotifier() {
			public void connectionNotification() {
				notifications.incrementAndGet();
			}

			public void messageEvent(Message msg) {
				messages.add(msg);
			}
		}, data);
		// Bound before connectCmd with a backlog of 1, so the handler's connect completes into the
		// backlog even though accept is only called afterwards.
		robotPort = new ServerSocket(NClient.CMD_PORT, 1, InetAddress.getLoopbackAddress());
	}

	@AfterEach
	void tearDown() throws Exception {
		handler.disconnect();
		robotPort.close();
	}

	/**
	 * readNBytes blocks until n bytes arrive or the stream ends, so a shorter array means the peer
	 * closed early; with the socket timeout set, silence throws instead of hanging.
	 */
	static byte[] read(InputStream in, int n) throws Exception {
		byte[] b = in.readNBytes(n);
		assertEquals(n, b.length);
		return b;
	}

	@Test
	void commandsGoOutAndRobotFramesComeBackAsMessages() throws Exception {
		handler.connectCmd();
		assertTrue(handler.isCmdConnected());
		assertTrue(notifications.get() > 0);
		try (Socket robot = robotPort.accept()) {
			// Without this timeout a missing frame would block the read forever.
			robot.setSoTimeout(5000);
			// The expected frame is STX, ID 20, the int 2 escaped as 0x10 0x82, three zero bytes
			// and ETX: 8 bytes, with no bytes for the float argument.
			handler.getComQueue().enqueue(new Command(20, 2, 0.0f));
			assertArrayEquals(NetPackTest.bytes(0x02, 20, 0x10, 0x82, 0, 0, 0, 0x03), read(robot.getInputStream(), 8));

			// ID 1 with X = 100, Y = 8.125 (0x41020000, its 0x02 byte escaped), Z = -5.5
			robot.getOutputStream().write(NetPackTest.bytes(0x02, 1, 0, 0, 0xC8, 0x42, 0, 0, 0x10, 0x82, 0x41,
					0, 0, 0xB0, 0xC0, 0x03, 0x02, 0x88, 0x03));
			// poll gives null after 5 seconds, and the getID call below then fails the test.
			Message pos = messages.poll(5, TimeUnit.SECONDS);
			assertEquals(1, pos.getID());
			assertEquals(100.0f, pos.getfParam1());
			assertEquals(8.125f, pos.getfParam2());
			assertEquals(-5.5f, pos.getfParam3());
			// error IDs arrive unsigned
			assertEquals(136, messages.poll(5, TimeUnit.SECONDS).getID());
		}
		// the robot went away: the next tick finds the dropped link
		long end = System.currentTimeMillis() + 5000;
		// Polls for up to 5 seconds, because the link is only found dropped on a later timer tick.
		while (handler.isCmdConnected() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertFalse(handler.isCmdConnected());
	}

	@Test
	void disconnectEndsTheCommandTimer() throws Exception {
		handler.connectCmd();
		// Reads private fields by name, so renaming cmdObserver or timerThread makes this test
		// throw NoSuchFieldException.
		Field observer = NetworkHandler.class.getDeclaredField("cmdObserver");
		observer.setAccessible(true);
		Timer timer = (Timer) observer.get(handler);
		Field thread = Timer.class.getDeclaredField("timerThread");
		thread.setAccessible(true);
		Thread ticking = (Thread) thread.get(timer);
		assertTrue(ticking.isAlive());
		handler.disconnectCmd();
		// The bounded join keeps the test from hanging if the thread never ends.
		ticking.join(2000);
		assertFalse(ticking.isAlive());
		assertFalse(timer.isrunning());
	}

	@Test
	void connectWithoutRobotFailsAndTellsTheNotifier() throws Exception {
		// With the port closed, the connect is refused; the notifier must still be called exactly
		// once.
		robotPort.close();
		handler.connectCmd();
		assertFalse(handler.isCmdConnected());
		assertEquals(1, notifications.get());
	}
}
