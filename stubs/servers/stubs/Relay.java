/*
 * Stand-in for the RTSP-over-HTTP relay (media-relay.example:8080), a plain one: the GET leg answers 200 and stays
 * open, the POST leg is paired with it by x-sessioncookie, each Base64 request on the POST leg gets its RTSP reply on
 * the GET leg, and after PLAY it sends RTP in '$' frames on channel 0 of the GET leg, for a bounded time.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Relay extends LoopbackServer {

	/** RTP payload bytes a frame, and the time between frames: about 34 KB/s. */
	static final int PAYLOAD = 1400;
	static final int INTERVAL = 40;
	static final int PLAY_SECONDS = 40;

	private final Map<String, OutputStream> getLegs = new ConcurrentHashMap<String, OutputStream>();

	Relay(InetAddress address, int port) throws IOException {
		super(address, port);
	}


	void serve(Socket socket) {
		try {
			InputStream in = socket.getInputStream();
			String header = readHeader(in);
			String cookie = header(header, "x-sessioncookie");
			Map<String, String> query = Cameras.query(header.replaceAll("(?s)^\\S+ [^?]*\\?(\\S*).*", "$1"));
			String[] camera = Cameras.camera(query.get("MAC"));
			if (header.startsWith("GET ")) {
				OutputStream out = socket.getOutputStream();
				if (camera == null || !camera[6].equals("ok") || !Cameras.SESSIONS.contains(query.get("GUID"))) {
					out.write("HTTP/1.0 404 Not Found\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					socket.close();
					return;
				}
				out.write(("HTTP/1.0 200 OK\r\nContent-Type: application/x-rtsp-tunnelled\r\nCache-Control: no-cache\r\n\r\n")
						.getBytes(StandardCharsets.US_ASCII));
				out.flush();
				getLegs.put(cookie, out);
				// The GET leg stays open until the client closes it.
				while (in.read() != -1) {
				}
				getLegs.remove(cookie);
			} else if (header.startsWith("POST ")) {
				OutputStream get = getLegs.get(cookie);
				if (get == null) {
					socket.close();
					return;
				}
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					for (String block : blocks(new String(buffer, 0, read, StandardCharsets.US_ASCII))) {
						answer(new String(Base64.getMimeDecoder().decode(block), StandardCharsets.US_ASCII), get, header);
					}
				}
			}
		} catch (IOException e) {
			// a leg closed
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/** The Base64 blocks of one read: each ends at its own '=' padding, or at the end of the read. */
	static String[] blocks(String text) {
		return text.trim().split("(?<==)(?=[^=])");
	}

	private void answer(String request, OutputStream get, String tunnel) throws IOException {
		String cseq = header(request, "CSeq");
		String method = request.split(" ", 2)[0];
		String reply = "RTSP/1.0 200 OK\r\nCSeq: " + cseq + "\r\n";
		String path = tunnel.split(" ")[1];
		if (method.equals("OPTIONS")) {
			reply += "Public: OPTIONS, DESCRIBE, SETUP, PLAY, TEARDOWN\r\n\r\n";
		} else if (method.equals("DESCRIBE")) {
			String sdp = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=camera\r\nc=IN IP4 0.0.0.0\r\nt=0 0\r\n"
					+ "m=video 0 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=control:track1\r\n";
			reply += "Content-Base: rtsp://media-relay.example:8080" + path + "/\r\nContent-Type: application/sdp\r\n"
					+ "Content-Length: " + sdp.length() + "\r\n\r\n" + sdp;
		} else if (method.equals("SETUP")) {
			reply += "Session: 12345678\r\nTransport: RTP/AVP/UDP;unicast;client_port="
					+ header(request, "Transport").replaceAll(".*client_port=", "") + ";server_port=6970-6971\r\n\r\n";
		} else if (method.equals("PLAY")) {
			reply += "Session: 12345678\r\nRange: npt=0.000-\r\n\r\n";
		} else {
			reply += "Session: 12345678\r\n\r\n";
		}
		write(get, reply.getBytes(StandardCharsets.US_ASCII));
		if (method.equals("PLAY")) {
			stream(get);
		}
	}

	/** Sends RTP frames on channel 0 for a bounded time, or until the client goes away. */
	private void stream(final OutputStream get) {
		Thread sender = new Thread() {
			public void run() {
				try {
					Thread.sleep(200);
					for (int sequence = 0; sequence < PLAY_SECONDS * 1000 / INTERVAL; sequence++) {
						byte[] frame = new byte[4 + 12 + PAYLOAD];
						frame[0] = '$';
						frame[1] = 0;
						frame[2] = (byte) ((12 + PAYLOAD) >> 8);
						frame[3] = (byte) (12 + PAYLOAD);
						frame[4] = (byte) 0x80;
						frame[5] = 96;
						frame[6] = (byte) (sequence >> 8);
						frame[7] = (byte) sequence;
						write(get, frame);
						Thread.sleep(INTERVAL);
					}
				} catch (Exception e) {
					// the client went away
				}
			}
		};
		sender.setDaemon(true);
		sender.start();
	}

	private static void write(OutputStream out, byte[] bytes) throws IOException {
		synchronized (out) {
			out.write(bytes);
			out.flush();
		}
	}

	private static String readHeader(InputStream in) throws IOException {
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		while (!header.toString(StandardCharsets.US_ASCII.name()).endsWith("\r\n\r\n")) {
			int b = in.read();
			if (b == -1) {
				throw new IOException("closed");
			}
			header.write(b);
		}
		return header.toString(StandardCharsets.US_ASCII.name());
	}

	private static String header(String message, String name) {
		Matcher value = Pattern.compile("(?im)^" + name + ":\\s*(.*?)\\s*$").matcher(message);
		return value.find() ? value.group(1) : "";
	}
}
