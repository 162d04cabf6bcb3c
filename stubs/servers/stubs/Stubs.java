/*
 * Stand-ins for the servers, panels and cameras the app talks to, on loopback: the video service's SOAP endpoint
 * the panel host and the snapshot server (HTTPS, port 443), the panels' data server (TCP, port 4000), the
 * cameras' LAN pages (HTTP, port 80) and the RTSP-over-HTTP relay (port 8080). The host names the code uses reach
 * them through the hosts file that stubs/setup.sh writes. Started once per test run by start(), or alone by main().
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Stubs {

	public static final int DATA_PORT = 4000;

	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/VideoSOAPDispenser/", new VideoService());
		https.createContext("/rcmobile/", new PanelHost());
		https.createContext("/clips/", new Clips());
		https.createContext("/img/", new Cameras());
		https.setExecutor(Executors.newCachedThreadPool());
		https.start();
		new PanelServer(loopback, DATA_PORT).start();
		HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 50);
		http.createContext("/util/", new Cameras());
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		new Relay(loopback, 8080).start();
		started = true;
	}

	private static SSLContext sslContext() throws Exception {
		String store = System.getProperty("javax.net.ssl.trustStore", "target/stubs.p12");
		char[] password = "changeit".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(store)) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** AES-256-ECB with PKCS5 padding, as the app and the panels use it. */
	static byte[] aes(int mode, byte[] key, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	static String hex(byte[] bytes, int length) {
		StringBuilder hex = new StringBuilder();
		for (int i = 0; i < length; i++) {
			hex.append(String.format("%02x", bytes[i] & 0xff));
		}
		return hex.toString();
	}

	/** What the app sends for a PIN: its first AES block under the placeholder (all zero) PIN key, in hex. */
	static String encryptedPin(String pin) {
		return hex(aes(Cipher.ENCRYPT_MODE, new byte[32], pin.getBytes()), 16);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-ins running; Ctrl-C ends them");
		Thread.currentThread().join();
	}
}
