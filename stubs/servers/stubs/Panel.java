/*
 * Stand-in for a security panel: its lists (as the panel host gives them) and its state (ready, armed away or
 * stay, bypassed zones, devices, current partition), which the keys that follow the user code change. It is a
 * plain stand-in of a panel, nothing more.
 */
package stubs;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Panel {

	public static final String USER_CODE = "1234";

	/** The panels by MAC: type (0 standard, 1 Lynx, 5 classic), 3-digit zones, zones, partitions, devices. */
	static final Map<String, Panel> PANELS = new LinkedHashMap<String, Panel>();
	static {
		add(new Panel("00D02D1A0006", "0", false, "1,Front Door,2,Back Door", "1,Cottage,2,Shed", "1,Porch Light,2,Heater"));
		add(new Panel("00D02D1A0001", "0", false, "1,Front Door,2,Back Door,5,Garage Door", "1,Home,2,Guest House",
				"1,Porch Light,2,Yard Light,3,Fountain,100,101"));
		add(new Panel("00D02D1A0002", "1", false, "1,Door,2,Window", "1,Main", "1,Lamp"));
		add(new Panel("00D02D1A0003", "5", false, "1,Entry,2,Window", "1,Office,2,Lab", "1,Lights"));
		add(new Panel("00D02D1A0004", "0", true, "1,Front Door,12,Side Door", "1,Shop,2,Store", "1,Sign,12,Heater"));
	}

	private static void add(Panel panel) {
		PANELS.put(panel.mac, panel);
	}

	public final String mac;
	final String type;
	final boolean threeDigits;
	final String zones, partitions, devices;
	/** The keypad address that the panel's location gives (ECP). */
	final int ecp;

	private final StringBuilder keys = new StringBuilder();
	private final Pattern command;
	public boolean armedAway, armedStay;
	public final TreeSet<String> bypassed = new TreeSet<String>();
	public final TreeSet<String> devicesOn = new TreeSet<String>();
	public int partition = 1;
	private String message = "Ready to Arm";

	Panel(String mac, String type, boolean threeDigits, String zones, String partitions, String devices) {
		this.mac = mac;
		this.type = type;
		this.threeDigits = threeDigits;
		this.zones = zones;
		this.partitions = partitions;
		this.devices = devices;
		int address = 0;
		for (String[] location : VideoService.LOCATIONS) {
			if (location[1].equals(mac)) {
				address = Integer.parseInt(location[3]);
			}
		}
		this.ecp = address;
		String zone = threeDigits ? "\\d{3}" : "\\d{2}";
		String device = threeDigits ? "#70(\\d\\d)([01])\\*00\\*" : "#([78])(\\d\\d)";
		command = Pattern.compile(USER_CODE + "([1-3ABC]|6#|6(" + zone + ")|" + device + "|\\*(\\d))$");
	}

	public static Panel byMac(String mac) {
		return PANELS.get(mac);
	}

	/** rcGet.asp: the panel map; its firmware version tells 3-digit panels. */
	String map() {
		return "v1,1,ABCD,x " + (threeDigits ? "05.00" : "04.10") + ",1,2,1,2";
	}

	/** rcInfo.asp: type, zones, partitions, (unused), devices. */
	String info() {
		return type + "^" + zones + "^" + partitions + "^^" + devices;
	}

	/** One key from the keypad; a command is acted on once its last key arrives after the user code. */
	synchronized void key(char key) {
		if (key == 'D') {
			message = "AUX";
			return;
		}
		keys.append(key);
		Matcher matched = command.matcher(keys.toString());
		if (!matched.find()) {
			return;
		}
		keys.setLength(0);
		String what = matched.group(1);
		if (what.equals("1") || what.equals("A")) {
			armedAway = armedStay = false;
			bypassed.clear();
			message = "Ready to Arm";
		} else if (what.equals("2") || what.equals("B")) {
			armedAway = true;
			armedStay = false;
			message = "May Exit Now";
		} else if (what.equals("3") || what.equals("C")) {
			armedStay = true;
			armedAway = false;
			message = "Stay Mode";
		} else if (what.equals("6#")) {
			String[] codesAndNames = zones.split(",");
			for (int i = 0; i + 1 < codesAndNames.length; i += 2) {
				bypassed.add(codesAndNames[i]);
			}
			message = "BYPASS ALL";
		} else if (matched.group(2) != null) {
			bypassed.add(String.valueOf(Integer.parseInt(matched.group(2))));
			message = "BYPASS " + matched.group(2);
		} else if (matched.group(matched.groupCount()) != null) {
			partition = Integer.parseInt(matched.group(matched.groupCount()));
			message = "PARTITION " + partition;
		} else {
			boolean on = threeDigits ? matched.group(4).equals("1") : matched.group(3).equals("7");
			String device = threeDigits ? matched.group(3) : matched.group(4);
			if (on) {
				devicesOn.add(device);
			} else {
				devicesOn.remove(device);
			}
			message = "DEVICE " + device + (on ? " ON" : " OFF");
		}
	}

	synchronized boolean armed() {
		return armedAway || armedStay;
	}

	public synchronized String line1() {
		return armedAway ? "ARMED ***AWAY***" : armedStay ? "ARMED ***STAY***" : "****DISARMED****";
	}

	public synchronized String line2() {
		return message;
	}
}
