package com.caldeto.rcmobile.rcmobile;

import static com.caldeto.rcmobile.Host.next;
import static com.caldeto.rcmobile.Host.nextIfNeeded;
import static com.caldeto.rcmobile.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.caldeto.rcmobile.Host;
import com.caldeto.rcmobile.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps of the panel remote that the panel tests share: login, the panel list, connect. */
public class PanelSession {

	@Before
	public void startStubs() {
		Host.startStubs();
		Host.clearStarted();
	}

	/** Ends the session that a test opened, as Back does, so that its threads stop. */
	@After
	public void endSession() {
		Glob.doclose(false);
	}

	static rcLogin login(String activation, String phone, String pin, boolean remember) {
		rcLogin login = Robolectric.buildActivity(rcLogin.class).setup().get();
		login.txtact.setText(activation);
		login.txtpho.setText(phone);
		login.txtpin.setText(pin);
		login.chkrem.setChecked(remember);
		login.findViewById(R.id.btnlogin).performClick();
		return login;
	}

	/** Logs in with the account and waits for its panel list. */
	static rcConnect panelList() {
		login("12345678", "5551234567", "1234", false);
		rcConnect connect = next(rcConnect.class);
		waitFor("the panel list", () -> connect.pnlpick.getCount() > 0);
		return connect;
	}

	static int position(rcConnect connect, String name) {
		for (int i = 0; i < connect.pnlpick.getCount(); i++) {
			if (connect.pnlpick.getItemAtPosition(i).toString().equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Picks the panel, types the user code and taps Connect. */
	static void connect(rcConnect connect, String name, String code) {
		connect.pnlpick.setSelection(position(connect, name));
		ShadowLooper.idleMainLooper();
		connect.txtcode.setText(code);
		connect.findViewById(R.id.btnconn).performClick();
	}

	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	/** Logs in, connects to the panel with the user code 1234 and waits for its keypad to show the display. */
	static <T extends Activity> T keypad(String name, Class<T> screen) {
		connect(panelList(), name, "1234");
		rcSys sys = next(rcSys.class);
		T keypad = nextIfNeeded(sys, screen,
				screen == rcKeypad.class ? Glob.kconn : screen == lynxKeypad.class ? Glob.lnkconn : Glob.lckconn);
		waitFor("the display", () -> Glob.rcap.connected);
		return keypad;
	}

	static void ok(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
