/*
 * Stand-in for the panels' data server (TCP): it reads the client's hello and its encrypted key frames, hands the
 * keys to the panel, and sends the panel's keypad display (F7 frames) at once, after each key and every 2 s.
 */
package stubs;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

public class PanelServer extends LoopbackServer {

	private static final Map<Integer, Object[]> sessions = new ConcurrentHashMap<Integer, Object[]>();
	private static final AtomicInteger nextSession = new AtomicInteger(4660);
	/** The keys each panel received, in order, for the tests to read. */
	public static final Map<String, StringBuffer> KEYS = new ConcurrentHashMap<String, StringBuffer>();
	/** Open connections by panel MAC. */
	public static final Map<String, Socket> CONNECTIONS = new ConcurrentHashMap<String, Socket>();


	PanelServer(InetAddress address, int port) throws IOException {
		super(address, port);
	}

	static int open(Panel panel, byte[] key) {
		int session = nextSession.incrementAndGet();
		sessions.put(session, new Object[] { panel, key });
		return session;
	}


	void serve(Socket socket) {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] hello = new byte[8];
			in.readFully(hello);
			Object[] session = sessions.get(littleEndian(hello, 4));
			if (littleEndian(hello, 0) != 7 || session == null) {
				socket.close();
				return;
			}
			final Panel panel = (Panel) session[0];
			final byte[] key = (byte[]) session[1];
			final OutputStream out = socket.getOutputStream();
			CONNECTIONS.put(panel.mac, socket);
			KEYS.putIfAbsent(panel.mac, new StringBuffer());
			Thread display = new Thread() {
				public void run() {
					try {
						while (true) {
							send(out, panel, key);
							Thread.sleep(2000);
						}
					} catch (Exception e) {
						// the client went away
					}
				}
			};
			display.setDaemon(true);
			display.start();
			while (true) {
				byte[] header = new byte[20];
				in.readFully(header);
				int length = (header[12] & 0xff) | (header[13] & 0xff) << 8;
				byte[] frame = new byte[20 + length];
				System.arraycopy(header, 0, frame, 0, 20);
				in.readFully(frame, 20, length);
				byte[] cipherText = new byte[length];
				System.arraycopy(frame, 16, cipherText, 0, length);
				byte[] plain = Stubs.aes(Cipher.DECRYPT_MODE, key, cipherText);
				if (littleEndian(frame, 4) == 1 && plain.length > 4) {
					KEYS.get(panel.mac).append((char) plain[4]);
					panel.key((char) plain[4]);
					send(out, panel, key);
				}
			}
		} catch (IOException e) {
			// the client closed the connection
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** One F7 display frame of the panel's state, encrypted with the session key. */
	private static void send(OutputStream out, Panel panel, byte[] key) throws IOException {
		byte[] data = new byte[47];
		data[0] = (byte) 0xF7;
		data[1 + panel.ecp / 8] = (byte) (1 << (panel.ecp % 8));
		synchronized (panel) {
			data[7] = (byte) ((panel.armedStay ? 0x80 : 0) | (panel.armed() ? 0 : 0x10));
			data[8] = (byte) (0x08 | (panel.armedAway ? 0x04 : 0) | (panel.bypassed.isEmpty() ? 0 : 0x10));
			text(data, 12, panel.line1());
			text(data, 28, panel.line2());
		}
		int sum = 0;
		for (int i = 0; i < 44; i++) {
			sum += data[i];
		}
		data[44] = (byte) -sum;
		byte[] plain = new byte[4 + data.length];
		System.arraycopy(data, 0, plain, 4, data.length);
		byte[] cipherText = Stubs.aes(Cipher.ENCRYPT_MODE, key, plain);
		byte[] frame = new byte[16 + cipherText.length];
		frame[0] = 'P';
		frame[1] = 'R';
		frame[2] = 'S';
		frame[3] = 'M';
		frame[12] = (byte) cipherText.length;
		frame[14] = (byte) (0x80 | (cipherText.length - plain.length));
		System.arraycopy(cipherText, 0, frame, 16, cipherText.length);
		synchronized (out) {
			out.write(frame);
			out.flush();
		}
	}

	private static void text(byte[] data, int offset, String text) {
		for (int i = 0; i < 16; i++) {
			data[offset + i] = (byte) (i < text.length() ? text.charAt(i) : ' ');
		}
	}

	private static int littleEndian(byte[] bytes, int offset) {
		return (bytes[offset] & 0xff) | (bytes[offset + 1] & 0xff) << 8 | (bytes[offset + 2] & 0xff) << 16
				| (bytes[offset + 3] & 0xff) << 24;
	}
}
