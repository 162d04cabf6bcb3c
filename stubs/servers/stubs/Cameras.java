/*
 * Stand-in for the cameras of the account's locations and the snapshot server (video.camera-service.example:443):
 * /img/snapshot.cgi gives a JPEG of the camera that the MAC names, for a session the video service opened.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class Cameras implements HttpHandler {

	/**
	 * A camera: location MAC, MAC, name, feature flags, whether its snapshots work, its address (CameraIPAddress),
	 * and whether the relay serves its video. Only the camera at lan-camera.example is on the phone's LAN.
	 */
	static final String[][] CAMERAS = {
		{ "00D02D1A0006", "001A2B3C4D01", "Front Door", "PanTilt=1&WLLED=1&MobileRTSP=1", "ok", "lan-camera.example", "ok" },
		{ "00D02D1A0006", "001A2B3C4D02", "Garage", "PanTilt=0&WLLED=0&MobileRTSP=0", "ok", "remote-camera.example", "ok" },
		{ "00D02D1A0006", "001A2B3C4D03", "Backyard", "PanTilt=1&WLLED=0&MobileRTSP=1", "ok", "remote-camera.example", "ok" },
		{ "00D02D1A0006", "001A2B3C4D04", "Living Room", "PanTilt=1&WLLED=1&MobileRTSP=0", "ok", "remote-camera.example", "ok" },
		{ "00D02D1A0006", "001A2B3C4D05", "Driveway", "PanTilt=0&WLLED=0&MobileRTSP=0", "broken", "remote-camera.example", "ok" },
		{ "00D02D1A0006", "001A2B3C4D07", "Porch", "PanTilt=0&WLLED=0&MobileRTSP=1", "ok", "remote-camera.example", "refused" },
		{ "00D02D1A0005", "001A2B3C4D06", "Gate", "PanTilt=0&WLLED=0&MobileRTSP=0", "ok", "remote-camera.example", "ok" },
	};
	static final String LAN_HOST = "lan-camera.example";

	/** The sessions that GetLocationCameraList opened. */
	static final Set<String> SESSIONS = Collections.synchronizedSet(new HashSet<String>());
	/** How many keep-alives and snapshots each camera got, for the tests to read. */
	public static final Map<String, Integer> KEEP_ALIVES = new ConcurrentHashMap<String, Integer>();
	public static final Map<String, Integer> SNAPSHOTS = new ConcurrentHashMap<String, Integer>();

	private static final Map<String, byte[]> pictures = new HashMap<String, byte[]>();

	static String[] camera(String mac) {
		for (String[] camera : CAMERAS) {
			if (camera[1].equals(mac)) {
				return camera;
			}
		}
		return null;
	}

	static Map<String, String> query(String query) {
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		for (String pair : (query == null ? "" : query).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				parameters.put(pair.substring(0, equals), pair.substring(equals + 1));
			}
		}
		return parameters;
	}

	public void handle(HttpExchange exchange) throws IOException {
		if (exchange.getRequestURI().getPath().equals("/util/query.cgi")) {
			lanStatus(exchange);
			return;
		}
		Map<String, String> parameters = query(exchange.getRequestURI().getRawQuery());
		String[] camera = camera(parameters.get("MAC"));
		if (camera == null || !SESSIONS.contains(parameters.get("GUID")) || camera[4].equals("broken")) {
			Stubs.reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		SNAPSHOTS.merge(camera[1], 1, Integer::sum);
		Stubs.reply(exchange, 200, "application/octet-stream", picture(camera[1]));
	}

	/** The status page of the camera at that address: its MAC, when it is on the LAN; nothing otherwise. */
	private void lanStatus(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
		for (String[] camera : CAMERAS) {
			if (host.equals(LAN_HOST) && camera[5].equals(host)) {
				String mac = camera[1].replaceAll("(..)(?!$)", "$1:");
				Stubs.reply(exchange, 200, "text/plain", ("Name=" + camera[2] + "\nMAC=" + mac + "\n").getBytes());
				return;
			}
		}
		Stubs.reply(exchange, 404, "text/plain", new byte[0]);
	}

	/** A 640x480 JPEG in the camera's own colour. */
	static synchronized byte[] picture(String mac) throws IOException {
		byte[] picture = pictures.get(mac);
		if (picture == null) {
			BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = image.createGraphics();
			graphics.setColor(new Color(mac.hashCode() & 0xffffff));
			graphics.fillRect(0, 0, 640, 480);
			graphics.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "jpg", out);
			picture = out.toByteArray();
			pictures.put(mac, picture);
		}
		return picture;
	}
}
