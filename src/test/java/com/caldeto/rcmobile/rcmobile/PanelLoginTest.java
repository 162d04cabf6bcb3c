/*
 * Covers the panel login screen's remembered credentials, and the rcConnect panel list with its
 * user-code check. It also covers the errors for a wrong PIN and for a failed info fetch, the
 * route from rcSys to the keypad, and the hand-off to the video part. It uses PanelSession helpers
 * such as login, panelList and connect. It reads results from the latest alert dialog, the started
 * activities and the static Glob state. The test that adds a MAC to PanelHost.INFO_UNAVAILABLE
 * removes it in finally so other tests can still fetch that panel's info.
 */
package com.caldeto.rcmobile.rcmobile;

import static com.caldeto.rcmobile.Host.next;
import static com.caldeto.rcmobile.Host.nextIfNeeded;
import static com.caldeto.rcmobile.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.caldeto.rcmobile.R;
import com.caldeto.rcmobile.camera.view.CameraBrowserActivity;
import com.caldeto.rcmobile.location.view.LocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.Panel;
import stubs.PanelHost;
import stubs.PanelServer;

/** Jobs P1-P4 and P13: login, panel list, activation, connect and session end, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PanelLoginTest extends PanelSession {

	@Test
	public void loginIsSavedAndPrefilledUntilCleared() {
		// Logging in with remember set is what makes a new login screen come up prefilled.
		login("12345678", "5551234567", "1234", true);

		rcLogin again = Robolectric.buildActivity(rcLogin.class).setup().get();
		assertEquals("12345678", again.txtact.getText().toString());
		assertEquals("5551234567", again.txtpho.getText().toString());
		assertEquals("1234", again.txtpin.getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.chkrem)).isChecked());
		// When a login is remembered, the activation field is hidden even though it holds the
		// code.
		assertEquals(View.INVISIBLE, again.txtact.getVisibility());

		again.findViewById(R.id.btnclr).performClick();
		// Clearing asks for confirmation; after the positive button the field is shown again and
		// the others are emptied.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, again.txtact.getVisibility());
		assertEquals("", again.txtpho.getText().toString());

		// A new screen stays empty, so the clear also removed the stored values.
		rcLogin cleared = Robolectric.buildActivity(rcLogin.class).setup().get();
		assertEquals("", cleared.txtact.getText().toString());
		assertEquals(View.VISIBLE, cleared.txtpho.getVisibility());
	}

	@Test
	public void theAccountsPanelsAreListedAndAShortUserCodeIsRefused() {
		rcConnect connect = panelList();
		assertEquals(6, connect.pnlpick.getCount());
		assertEquals("Cottage", connect.pnlpick.getItemAtPosition(0).toString());
		assertEquals(View.VISIBLE, connect.findViewById(R.id.btnconn).getVisibility());

		// A three-digit user code is refused before any activity starts.
		connect(connect, "Home", "123");
		assertEquals("4-Digit User Code", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(null, shadowOf(connect).getNextStartedActivity());
	}

	@Test
	public void aWrongPinShowsInvalidPinAndOkReturnsToLogin() {
		// With PIN 9999 the panel list is never shown, and OK on the error finishes rcConnect.
		login("12345678", "5551234567", "9999", false);
		rcConnect connect = next(rcConnect.class);
		waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Invalid PIN", message(dialog));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(connect.isFinishing());
	}

	@Test
	public void theActivationPairGetsItsPanelsFromTheHost() {
		login(PanelHost.ACTIVATION_CODE, PanelHost.PHONE_NUMBER, "1234", false);
		rcConnect connect = next(rcConnect.class);
		// The list is filled asynchronously, so the counts are read only after it is non-empty.
		waitFor("the panel list", () -> connect.pnlpick.getCount() > 0);
		assertEquals(2, connect.pnlpick.getCount());
		assertEquals("Home", connect.pnlpick.getItemAtPosition(0).toString());
		assertEquals("Office", connect.pnlpick.getItemAtPosition(1).toString());
		// macs follows the list order, so index 1 holds Office's MAC.
		assertEquals("00D02D1A0003", connect.macs[1]);
	}

	@Test
	public void connectReachesTheKeypadShowingThePanelsDisplayAndBackClosesTheSocket() {
		connect(panelList(), "Home", "1234");
		rcSys sys = next(rcSys.class);
		assertEquals("Connecting...", ((TextView) sys.findViewById(R.id.lblsstat)).getText().toString());

		rcKeypad keypad = nextIfNeeded(sys, rcKeypad.class, Glob.kconn);
		waitFor("the display", () -> keypad.txtstat1.getText().toString().contains("DISARMED"));
		// The keypad's second line matches the panel's, trimmed because the shown text is padded.
		assertEquals(Panel.byMac("00D02D1A0001").line2(), keypad.txtstat2.getText().toString().trim());
		assertEquals("Home", keypad.lblname.getText().toString());

		// Back must return within a second, so closing the connection must not hold the UI thread;
		// the server side is then checked for the closed socket.
		long start = System.currentTimeMillis();
		keypad.findViewById(R.id.btnkback).performClick();
		assertTrue(keypad.isFinishing());
		assertTrue("the UI thread waited", System.currentTimeMillis() - start < 1000);
		waitFor("the socket to close", () -> PanelServer.CONNECTIONS.get("00D02D1A0001").isClosed());
	}

	@Test
	public void aFailedInfoFetchShowsConnectionError() {
		// With Office's info marked unavailable, connecting fails with a connection error and rcap
		// stays disconnected.
		PanelHost.INFO_UNAVAILABLE.add("00D02D1A0003");
		try {
			connect(panelList(), "Office", "1234");
			next(rcSys.class);
			waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Connection Error", shadowOf(dialog).getTitle().toString());
			assertEquals("Failed loading Info", message(dialog));
			assertFalse(Glob.rcap.connected);
		} finally {
			PanelHost.INFO_UNAVAILABLE.remove("00D02D1A0003");
		}
	}

	@Test
	public void theVideoChoiceAndACameraOnlyLocationOpenTheirCameras() {
		rcConnect connect = panelList();
		connect.pnlpick.setSelection(position(connect, "Cottage"));
		// Idling lets the selection's listener run before the video option is chosen.
		ShadowLooper.idleMainLooper();
		((RadioButton) connect.findViewById(R.id.optvid)).setChecked(true);
		connect.findViewById(R.id.btnconn).performClick();
		next(LocationActivity.class);
		CameraBrowserActivity browser = next(CameraBrowserActivity.class);
		assertEquals("Cottage", ((TextView) browser.findViewById(R.id.locationNameTextView)).getText().toString());
		// The first browser's timers are stopped before the second browser takes over Glob.cbv.
		Glob.cbv.stopSnapshotLoadingTimer();
		Glob.cbv.resetAllCameraStates();

		// An empty user code is accepted for the camera-only location, unlike the three-digit code
		// refused for Home.
		connect(connect, "Garage Cam", "");
		next(LocationActivity.class);
		browser = next(CameraBrowserActivity.class);
		assertEquals("Garage Cam", ((TextView) browser.findViewById(R.id.locationNameTextView)).getText().toString());
		assertEquals("Gate", Glob.cbv.getCameraBrowserService().getCameras().get(0).getCameraName());
		Glob.cbv.stopSnapshotLoadingTimer();
		Glob.cbv.resetAllCameraStates();
	}
}
