/*
 * Stand-in for the recorded clips of the video service (services.videocloud.example): the clip list, the files of
 * each clip, and the files themselves (/clips/<ClipFileID>/<index>). MPEG clips (type 1) are one small MP4
 * container; JPEG clips (type 2) are a few real JPEG frames. A recording that TriggerVideoCapture starts becomes a
 * new MPEG clip of that camera.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Clips implements HttpHandler {

	public static final int JPEG_FRAMES = 3;

	/** A clip: ClipFileID, camera MAC, type (1 MPEG, 2 JPEG), timestamp; newest last. */
	public static final List<String[]> CLIPS = new ArrayList<String[]>();
	static {
		for (int i = 1; i <= 13; i++) {
			String mac = i % 3 == 0 ? "001A2B3C4D02" : "001A2B3C4D01";
			add(mac, i % 2 == 1 ? "1" : "2", String.format("2026-12-01 10:%02d:00", i));
		}
	}

	static synchronized void add(String mac, String type, String timestamp) {
		CLIPS.add(new String[] { "clip-" + (CLIPS.size() + 1), mac, type, timestamp });
	}

	/** The recording just started becomes a clip of the camera. */
	static void record(String mac) {
		add(mac, "1", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
	}

	static synchronized String[] clip(String id) {
		for (String[] clip : CLIPS) {
			if (clip[0].equals(id)) {
				return clip;
			}
		}
		return null;
	}

	/** How many files the clip has: one MP4 for an MPEG clip, JPEG_FRAMES frames for a JPEG clip. */
	static int files(String[] clip) {
		return clip[2].equals("1") ? 1 : JPEG_FRAMES;
	}

	/** GetClipListEx: the location's clips (of one camera when Camera is given), newest first, older than EndTimestamp. */
	static synchronized String clipList(Map<String, String> fields) {
		StringBuilder items = new StringBuilder();
		int count = 0;
		int max = Integer.parseInt(fields.get("MaxClips"));
		String end = fields.get("EndTimestamp");
		for (int i = CLIPS.size() - 1; i >= 0 && count < max; i--) {
			String[] clip = CLIPS.get(i);
			String[] camera = Cameras.camera(clip[1]);
			if (!camera[0].equals(fields.get("LocationMAC")) || (fields.containsKey("Camera") && !fields.get("Camera").equals(clip[1]))
					|| (end != null && clip[3].compareTo(end) >= 0)) {
				continue;
			}
			count++;
			items.append(Xml.element("ClipInfo", "MAC", clip[1], "CameraName", camera[2], "ClipFileID", clip[0], "ClipType",
					clip[2], "ClipFileCount", String.valueOf(files(clip)), "LastClip", "0",
					"Timestamp", clip[3]));
		}
		return VideoService.result(0, "") + "<Clips>" + items + "</Clips>";
	}

	/** GetClipRequest: the URL of each file of the clip, in play order. */
	static String clipRequest(Map<String, String> fields) {
		String[] clip = clip(fields.get("ClipFileID"));
		if (clip == null) {
			return VideoService.result(-220, "Unknown clip");
		}
		StringBuilder items = new StringBuilder();
		for (int index = 1; index <= files(clip); index++) {
			items.append(Xml.element("ClipRequest", "ClipFileIndex", String.valueOf(index), "ClipFileURL",
					"https://services.videocloud.example/clips/" + clip[0] + "/" + index));
		}
		return VideoService.result(0, "") + "<Requests>" + items + "</Requests>";
	}

	public void handle(HttpExchange exchange) throws IOException {
		String[] path = exchange.getRequestURI().getPath().split("/");
		String[] clip = path.length == 4 ? clip(path[2]) : null;
		if (clip == null) {
			Stubs.reply(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		int index = Integer.parseInt(path[3]);
		byte[] file = clip[2].equals("1") ? movie(clip[0]) : frame(clip[1], index);
		Stubs.reply(exchange, 200, "application/octet-stream", file);
	}

	/** A small MP4 container: its file type box and a media data box. */
	static byte[] movie(String id) {
		byte[] data = id.getBytes();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		box(out, "ftyp", "isom\0\0\u0002\0isommp41".getBytes());
		box(out, "mdat", data);
		return out.toByteArray();
	}

	private static void box(ByteArrayOutputStream out, String type, byte[] content) {
		int size = 8 + content.length;
		out.write(size >> 24);
		out.write(size >> 16);
		out.write(size >> 8);
		out.write(size);
		out.write(type.getBytes(), 0, 4);
		out.write(content, 0, content.length);
	}

	/** One JPEG frame, its shade changing with the frame. */
	static byte[] frame(String mac, int index) throws IOException {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(mac.hashCode() & 0xffffff).darker());
		graphics.fillRect(0, 0, 320, 240);
		graphics.setColor(Color.WHITE);
		graphics.fillRect(20 * index, 100, 40, 40);
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}
}
