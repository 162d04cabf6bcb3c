/*
 * Exercises the rcKeypad, lynxKeypad and classicKeypad screens and the functions, zones, devices,
 * partitions and user-function screens reached from them. Each test opens a keypad for a named
 * panel with PanelSession's keypad helper and presses buttons. It then waits until
 * PanelServer.KEYS for that panel's MAC ends with the expected keys, and until the keypad or the
 * Panel object shows the new state. Waits are used instead of direct asserts because keys and
 * display updates arrive asynchronously. Where a test opens a second panel, it calls
 * Glob.doclose(false) first.
 */
package com.caldeto.rcmobile.rcmobile;

import static com.caldeto.rcmobile.Host.next;
import static com.caldeto.rcmobile.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.caldeto.rcmobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.Panel;
import stubs.PanelServer;

/** Jobs P5-P12: the three keypads, arming and the panel functions, against the panel stand-in. */
@RunWith(RobolectricTestRunner.class)
public class KeypadTest extends PanelSession {

	/**
	 * Everything sent to that MAC so far, as one string; tests compare its length or its end.
	 */
	static String keys(String mac) {
		return PanelServer.KEYS.get(mac).toString();
	}

	/**
	 * Returns 0 for any background that is not a plain color, so a color being waited for never
	 * matches by accident.
	 */
	static int color(Activity screen, int id) {
		Object background = screen.findViewById(id).getBackground();
		return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
	}

	static void press(Activity screen, int... ids) {
		for (int id : ids) {
			screen.findViewById(id).performClick();
		}
	}

	/** Opens the functions list from a keypad. */
	static rcMacros functions(Activity keypad, int button) {
		// The test treats a positive Glob.rcap.deadcnt as the point from which the functions
		// button can be clicked.
		waitFor("the functions button", () -> Glob.rcap.deadcnt > 0);
		keypad.findViewById(button).performClick();
		return next(rcMacros.class);
	}

	static void tap(ListView list, int position) {
		// Idling after the item click lets the handler's posted work run before the next step.
		shadowOf(list).performItemClick(position);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aKeyIsOneFrameAndTheLightsFollowThePanel() {
		Panel home = Panel.byMac("00D02D1A0001");
		rcKeypad keypad = keypad("Home", rcKeypad.class);
		waitFor("the ready light", () -> color(keypad, R.id.rdyled) == 0xFF00FF00);
		// Taking the count first shows that one key press adds exactly one character, sent as one
		// frame.
		int sent = keys(home.mac).length();
		press(keypad, R.id.btn5);
		waitFor("the key", () -> keys(home.mac).length() == sent + 1);
		waitFor("the keys 5", () -> keys(home.mac).endsWith("5"));

		// On this keypad the user code 1234 followed by 2 arms away, and 1234 followed by 1
		// disarms; while armed, the ready light turns gray.
		press(keypad, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn2);
		waitFor("the armed light", () -> color(keypad, R.id.awayled) == 0xFFFF0000);
		assertEquals(0xFF888888, color(keypad, R.id.rdyled));
		assertTrue(keypad.txtstat1.getText().toString().contains("AWAY"));

		press(keypad, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn1);
		waitFor("the ready light", () -> color(keypad, R.id.rdyled) == 0xFF00FF00);
		assertEquals(0xFF888888, color(keypad, R.id.awayled));
	}

	@Test
	public void theLynxKeypadShowsTheIconsOfAnArmedPanel() {
		lynxKeypad keypad = keypad("Lake House", lynxKeypad.class);
		waitFor("the number", () -> keypad.lynxnum.getText().toString().contains("DISARMED"));
		assertEquals(View.INVISIBLE, keypad.lynxaway.getVisibility());
		assertEquals(View.VISIBLE, keypad.lynxac.getVisibility());

		// On the Lynx keypad, b after the code arms away and a disarms.
		press(keypad, R.id.lnbtn1, R.id.lnbtn2, R.id.lnbtn3, R.id.lnbtn4, R.id.lnbtnb);
		waitFor("the away icon", () -> keypad.lynxaway.getVisibility() == View.VISIBLE);
		assertEquals(Color.RED, color(keypad, R.id.lnawayled));
		assertEquals(View.INVISIBLE, keypad.lynxstay.getVisibility());

		press(keypad, R.id.lnbtn1, R.id.lnbtn2, R.id.lnbtn3, R.id.lnbtn4, R.id.lnbtna);
		waitFor("the ready light", () -> color(keypad, R.id.lnrdyled) == Color.GREEN);
		assertEquals(View.INVISIBLE, keypad.lynxaway.getVisibility());
	}

	@Test
	public void theClassicKeypadShowsBothLines() {
		classicKeypad keypad = keypad("Office", classicKeypad.class);
		waitFor("the lines", () -> keypad.txtstat1.getText().toString().contains("DISARMED"));
		assertEquals("Ready to Arm", keypad.txtstat2.getText().toString().trim());
		assertEquals(Color.GREEN, color(keypad, R.id.lcrdyled));

		// On the classic keypad, c after the code arms stay.
		press(keypad, R.id.lcbtn1, R.id.lcbtn2, R.id.lcbtn3, R.id.lcbtn4, R.id.lcbtnc);
		waitFor("stay", () -> keypad.txtstat1.getText().toString().contains("STAY"));
		assertEquals("Stay Mode", keypad.txtstat2.getText().toString().trim());
		press(keypad, R.id.lcbtn1, R.id.lcbtn2, R.id.lcbtn3, R.id.lcbtn4, R.id.lcbtn1);
		waitFor("disarmed", () -> keypad.txtstat1.getText().toString().contains("DISARMED"));
	}

	@Test
	public void armAwayThenDisarmFromTheFunctions() {
		rcKeypad keypad = keypad("Cottage", rcKeypad.class);
		rcMacros functions = functions(keypad, R.id.btnfunc);
		assertEquals(0xFF800000, ((ColorDrawable) functions.lstmacros.getBackground()).getColor());
		// In the functions list, row 0 is arm away and row 2 is disarm, and each asks for
		// confirmation.
		tap(functions.lstmacros, 0);
		assertEquals("OK to Arm Away?", message(latestDialog()));
		ok(latestDialog());
		waitFor("the keys 12342", () -> keys("00D02D1A0006").endsWith("12342"));
		waitFor("away", () -> keypad.txtstat1.getText().toString().contains("AWAY"));

		functions = functions(keypad, R.id.btnfunc);
		tap(functions.lstmacros, 2);
		ok(latestDialog());
		waitFor("disarmed", () -> keypad.txtstat1.getText().toString().contains("DISARMED"));
		assertEquals(0xFF00FF00, color(keypad, R.id.rdyled));
	}

	@Test
	public void aZoneIsBypassedWithTwoOrThreeDigits() {
		rcKeypad keypad = keypad("Home", rcKeypad.class);
		tap(functions(keypad, R.id.btnfunc).lstmacros, 3);
		rcZones zones = next(rcZones.class);
		// Home lists three zones; position 2 is zone 5, which is sent as two digits: 1234, 6, 05.
		assertEquals(3, zones.znpick.getCount());
		assertEquals("5 Garage Door", zones.znpick.getItemAtPosition(2).toString());
		zones.znpick.setSelection(2);
		ShadowLooper.idleMainLooper();
		zones.findViewById(R.id.btnbyp).performClick();
		waitFor("the keys 1234605", () -> keys("00D02D1A0001").endsWith("1234605"));
		waitFor("the bypass", () -> keypad.txtstat2.getText().toString().startsWith("BYPASS 05"));
		press(keypad, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn1);
		// Home is closed before Shop's keypad is opened.
		Glob.doclose(false);

		rcKeypad shop = keypad("Shop", rcKeypad.class);
		tap(functions(shop, R.id.btnfunc).lstmacros, 3);
		zones = next(rcZones.class);
		zones.znpick.setSelection(1);
		ShadowLooper.idleMainLooper();
		zones.findViewById(R.id.btnbyp).performClick();
		// Shop's zone 12 is sent as three digits, so the frame is 1234, 6, 012.
		waitFor("the keys 12346012", () -> keys("00D02D1A0004").endsWith("12346012"));
		waitFor("the bypass", () -> Panel.byMac("00D02D1A0004").bypassed.contains("12"));
	}

	@Test
	public void quickBypassSendsSixPound() {
		rcKeypad keypad = keypad("Cottage", rcKeypad.class);
		tap(functions(keypad, R.id.btnfunc).lstmacros, 3);
		next(rcZones.class).findViewById(R.id.btnquick).performClick();
		// Quick bypass sends # in place of a zone number.
		waitFor("the keys 12346#", () -> keys("00D02D1A0006").endsWith("12346#"));
		waitFor("the bypass", () -> keypad.txtstat2.getText().toString().startsWith("BYPASS ALL"));
		press(keypad, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn1);
	}

	@Test
	public void devicesSwitchOnAndOffAndTheMaskedOneIsNotListed() {
		Panel home = Panel.byMac("00D02D1A0001");
		rcKeypad keypad = keypad("Home", rcKeypad.class);
		tap(functions(keypad, R.id.btnfunc).lstmacros, 4);
		rcDevs devices = next(rcDevs.class);
		// Two devices are listed because the masked device is left out.
		assertEquals(2, devices.lstdevs.getCount());
		assertEquals("3 Fountain", devices.lstdevs.getItemAtPosition(1).toString());
		tap(devices.lstdevs, 1);
		devices.findViewById(R.id.btnon).performClick();
		// Switching device 03 on sends #7 03 after the code, and switching it off sends #8 03.
		waitFor("the keys 1234#703", () -> keys(home.mac).endsWith("1234#703"));
		waitFor("the device", () -> keypad.txtstat2.getText().toString().startsWith("DEVICE 03 ON"));

		tap(functions(keypad, R.id.btnfunc).lstmacros, 4);
		devices = next(rcDevs.class);
		tap(devices.lstdevs, 1);
		devices.findViewById(R.id.btnoff).performClick();
		waitFor("the keys 1234#803", () -> keys(home.mac).endsWith("1234#803"));
		waitFor("the device", () -> !home.devicesOn.contains("03"));
		Glob.doclose(false);

		rcKeypad shop = keypad("Shop", rcKeypad.class);
		tap(functions(shop, R.id.btnfunc).lstmacros, 4);
		devices = next(rcDevs.class);
		tap(devices.lstdevs, 1);
		devices.findViewById(R.id.btnon).performClick();
		// Shop's panel gets a longer on sequence for device 12, as asserted.
		waitFor("the keys 1234#70121*00*", () -> keys("00D02D1A0004").endsWith("1234#70121*00*"));
		waitFor("the device", () -> Panel.byMac("00D02D1A0004").devicesOn.contains("12"));
	}

	@Test
	public void gotoAPartition() {
		rcKeypad keypad = keypad("Home", rcKeypad.class);
		tap(functions(keypad, R.id.btnfunc).lstmacros, 5);
		rcPtns partitions = next(rcPtns.class);
		assertEquals("2 Guest House", partitions.lstptns.getItemAtPosition(1).toString());
		tap(partitions.lstptns, 1);
		partitions.findViewById(R.id.btngoto).performClick();
		// Going to partition 2 sends *2 after the code, and the partitions screen closes.
		waitFor("the keys 1234*2", () -> keys("00D02D1A0001").endsWith("1234*2"));
		waitFor("the partition", () -> Panel.byMac("00D02D1A0001").partition == 2);
		assertTrue(partitions.isFinishing());
	}

	@Test
	public void userFunctionsAreSavedReplacedDeletedAndRun() {
		classicKeypad keypad = keypad("Office", classicKeypad.class);
		rcMacros functions = functions(keypad, R.id.lcbtnfunc);
		tap(functions.lstmacros, 6);
		rcMEdit edit = next(rcMEdit.class);
		// Saving ab a second time replaces the first ab, so the list keeps two entries in
		// name$keys form. The list then has 7 fixed rows plus 2, which makes 9.
		save(edit, "abc", "*1");
		save(edit, "ab", "*2");
		save(edit, "ab", "*3");
		assertEquals(9, functions.lstmacros.getCount());
		assertEquals("[abc$*1, ab$*3]", Glob.rcutil.mlist.toString());

		edit.txtname.setText("ab");
		edit.findViewById(R.id.btndel).performClick();
		assertEquals("Function Deleted", message(latestDialog()));
		assertEquals("[abc$*1]", Glob.rcutil.mlist.toString());
		// Deleting ab leaves 7 fixed rows plus abc, which makes 8.
		assertEquals(8, functions.lstmacros.getCount());

		rcMacros again = functions(keypad, R.id.lcbtnfunc);
		// A freshly opened list also shows 8, so the deletion was stored and not only shown.
		assertEquals(8, again.lstmacros.getCount());
		// Row 7 is the first user function, abc, so tapping it sends *1 and closes the list.
		tap(again.lstmacros, 7);
		waitFor("the keys", () -> keys("00D02D1A0003").endsWith("*1"));
		assertTrue(again.isFinishing());
	}

	static void save(rcMEdit edit, String name, String keys) {
		edit.txtname.setText(name);
		edit.txtkeys.setText(keys);
		edit.findViewById(R.id.btnsave).performClick();
		// Each save must report success; the dialog is then dismissed so the next save sees a new
		// one.
		assertEquals("Function Saved", message(latestDialog()));
		ok(latestDialog());
	}
}
