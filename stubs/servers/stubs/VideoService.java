/*
 * Stand-in for the video service's SOAP endpoint (IPVideoSOAPDispenser), on every host name the code gives it.
 * It routes on the local name of the Body's first element and answers from one account's data.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoService implements HttpHandler {

	public static final String ACTIVATION_CODE = "12345678";
	public static final String PHONE_NUMBER = "5551234567";
	public static final String PIN = "1234";

	/** A location of the account: name, MAC, GUID, ECP address, UCode, PIN, functionality (1 cameras, 3 both). */
	static final String[][] LOCATIONS = {
		{ "Cottage", "00D02D1A0006", "guid-6", "17", "1", "1234", "3" },
		{ "Home", "00D02D1A0001", "guid-1", "17", "1", "1234", "2" },
		{ "Lake House", "00D02D1A0002", "guid-2", "17", "1", "1234", "2" },
		{ "Office", "00D02D1A0003", "guid-3", "17", "1", "1234", "2" },
		{ "Shop", "00D02D1A0004", "guid-4", "17", "1", "1234", "2" },
		{ "Garage Cam", "00D02D1A0005", "guid-5", "0", "1", "1234", "1" },
	};

	/** The camera operations received, as "operation MAC field=value ...", for the tests to read. */
	public static final List<String> CALLS = new CopyOnWriteArrayList<String>();
	/** Each camera's stored presets, the cameras whose light is on, and when each camera last started recording. */
	static final Map<String, Map<String, String>> PRESETS = new ConcurrentHashMap<String, Map<String, String>>();
	public static final Set<String> LIGHTS = ConcurrentHashMap.newKeySet();
	static final Map<String, Long> RECORDINGS = new ConcurrentHashMap<String, Long>();

	/** The operations that carry the account's login, which is checked before any of them is answered. */
	static final Set<String> LOGIN_OPERATIONS = new HashSet<String>(
			Arrays.asList("GetLocationList", "GetLocationCameraList", "GetClipListEx", "GetClipRequest"));

	private static final AtomicInteger nextSession = new AtomicInteger();

	private static final Pattern OPERATION = Pattern.compile("Body[^>]*><(?:\\w+:)?(\\w+)");

	public void handle(HttpExchange exchange) throws IOException {
		String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Matcher operation = OPERATION.matcher(request);
		String reply = operation.find() ? answer(operation.group(1), request) : null;
		// An unreadable request or an operation this stub does not handle gets status 500 with an
		// empty body, whereas a SOAP 1.1 endpoint reports an error as a soap:Fault element inside
		// the response envelope.
		if (reply == null) {
			Stubs.reply(exchange, 500, "text/xml; charset=utf-8", new byte[0]);
			return;
		}
		String envelope = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + operation.group(1) + "Response xmlns=\"https://services.vendor.example/IPVideoSOAPDispenser/\">"
				+ reply + "</" + operation.group(1) + "Response></soap:Body></soap:Envelope>";
		Stubs.reply(exchange, 200, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
	}

	private String answer(String operation, String request) {
		Map<String, String> fields = Xml.fields(request);
		if (LOGIN_OPERATIONS.contains(operation) && !loggedIn(fields)) {
			return result(-201, "Invalid activation code, phone number or PIN");
		}
		if (operation.equals("GetLocationList")) {
			return getLocationList(fields);
		}
		if (operation.equals("GetLocationCameraList")) {
			return getLocationCameraList(fields);
		}
		if (operation.equals("GetClipListEx")) {
			return Clips.clipList(fields);
		}
		if (operation.equals("GetClipRequest")) {
			return Clips.clipRequest(fields);
		}
		String[] camera = Cameras.camera(fields.get("MAC"));
		if (camera == null || !Cameras.SESSIONS.contains(fields.get("SessionID"))) {
			return result(-200, "Invalid session");
		}
		CALLS.add(operation + " " + camera[1] + fields(fields, "ModeSelector", "Size", "FramesPerSecond", "QualityType",
				"Quality", "BitRate", "X", "Y", "Direction", "Degrees", "PanSpeed", "TiltSpeed", "PresetSlot", "NewState"));
		if (operation.equals("SessionKeepAlive")) {
			Cameras.KEEP_ALIVES.merge(camera[1], 1, Integer::sum);
			return result(0, "");
		}
		if (operation.equals("ConfigStreamModeEx")) {
			return result(0, "") + "<CameraIPAddress>" + camera[5] + "</CameraIPAddress>";
		}
		if (operation.equals("MoveCamera") || operation.equals("DirectPanTilt")) {
			return result(0, "");
		}
		Map<String, String> presets = PRESETS.computeIfAbsent(camera[1], mac -> new ConcurrentHashMap<String, String>());
		String slot = fields.get("PresetSlot");
		if (operation.equals("StorePreset")) {
			presets.put(slot, "stored");
			return result(0, "");
		}
		if (operation.equals("GotoPreset")) {
			boolean known = slot.equals("100") || slot.equals("102") || presets.containsKey(slot);
			return known ? result(0, "") : result(-301, "Preset " + slot + " was never stored");
		}
		if (operation.equals("GetCameraIOState")) {
			return result(0, "") + "<WLLEDState>" + (LIGHTS.contains(camera[1]) ? 1 : 0) + "</WLLEDState>";
		}
		if (operation.equals("WLLED_Control")) {
			if ("1".equals(fields.get("NewState"))) {
				LIGHTS.add(camera[1]);
			} else {
				LIGHTS.remove(camera[1]);
			}
			return result(0, "");
		}
		if (operation.equals("TriggerVideoCapture")) {
			Long last = RECORDINGS.get(camera[1]);
			if (last != null && System.currentTimeMillis() - last < 10000) {
				return result(-401, "The camera is still recording");
			}
			RECORDINGS.put(camera[1], System.currentTimeMillis());
			Clips.record(camera[1]);
			return result(0, "");
		}
		return null;
	}

	private static String fields(Map<String, String> fields, String... names) {
		StringBuilder text = new StringBuilder();
		for (String name : names) {
			if (fields.containsKey(name)) {
				text.append(' ').append(name).append('=').append(fields.get(name));
			}
		}
		return text.toString();
	}

	static boolean loggedIn(Map<String, String> fields) {
		return ACTIVATION_CODE.equals(fields.get("AuthenticationCode")) && PHONE_NUMBER.equals(fields.get("PhoneNumber"))
				&& Stubs.encryptedPin(PIN).equals(fields.get("PIN"));
	}

	static String result(int code, String data) {
		return "<ResultCode>" + code + "</ResultCode><ResultData>" + Xml.escape(data) + "</ResultData>";
	}

	private String getLocationCameraList(Map<String, String> fields) {
		String session = "S-" + nextSession.incrementAndGet();
		Cameras.SESSIONS.add(session);
		List<String> items = new ArrayList<String>();
		for (String[] camera : Cameras.CAMERAS) {
			if (camera[0].equals(fields.get("LocationMAC"))) {
				items.add(Xml.element("CameraInfo", "MAC", camera[1], "CameraName", camera[2], "FeatureFlags", camera[3]));
			}
		}
		if (items.isEmpty()) {
			return result(-210, "This location has no cameras");
		}
		return result(0, "") + "<SessionID>" + session + "</SessionID><CameraList>" + String.join("", items) + "</CameraList>";
	}

	private String getLocationList(Map<String, String> fields) {
		List<String> items = new ArrayList<String>();
		for (String[] location : LOCATIONS) {
			items.add(Xml.element("LocationInfo", "LocationName", location[0], "MAC", location[1], "GUID", location[2],
					"ECP", location[3], "UCode", location[4], "PIN", location[5], "LocationFunctionality", location[6]));
		}
		return result(0, "") + "<Locations>" + String.join("", items) + "</Locations>";
	}
}
