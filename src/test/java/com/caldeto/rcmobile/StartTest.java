/*
 * Checks under Robolectric that the panel login shows a splash and then its form, and refuses a
 * nine-digit phone with an error dialog. It also checks that the video launcher with nothing saved
 * moves on to AuthenticationActivity. Each test builds its activity with setup() and then drives
 * the main looper by hand, so delayed work only runs when the test idles the looper.
 */
package com.caldeto.rcmobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.caldeto.rcmobile.authentication.view.AuthenticationActivity;
import com.caldeto.rcmobile.main.view.MainActivity;
import com.caldeto.rcmobile.rcmobile.rcLogin;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The two launchers start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void loginShowsItsSplashThenTheForm() throws Exception {
		// The splash timers of logins that earlier tests started run out first.
		Thread.sleep(2100);
		ShadowLooper.idleMainLooper();
		rcLogin login = Robolectric.buildActivity(rcLogin.class).setup().get();
		// Right after setup the splash is up and the form is hidden.
		assertEquals(View.VISIBLE, login.findViewById(R.id.imagesplash).getVisibility());
		assertEquals(View.INVISIBLE, login.findViewById(R.id.llogin).getVisibility());

		// The second wait outlasts this login's own splash delay, so idling the looper runs what
		// that delay posted. The asserts then see the splash hidden and the form shown.
		Thread.sleep(2100);
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, login.findViewById(R.id.imagesplash).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.llogin).getVisibility());
	}

	@Test
	public void loginWithANineDigitPhoneShowsTheError() {
		rcLogin login = Robolectric.buildActivity(rcLogin.class).setup().get();
		((EditText) login.findViewById(R.id.txtact)).setText("12345678");
		((EditText) login.findViewById(R.id.txtpho)).setText("555123456");
		((EditText) login.findViewById(R.id.txtpin)).setText("1234");
		// The other three fields are filled so that the phone length is the case under test.
		login.findViewById(R.id.btnlogin).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(dialog).getTitle().toString());
		assertEquals("10-Digit Phone", shadowOf(dialog).getMessage().toString());
		// No activity was started, so the login stops at the dialog.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void videoStartWithNothingSavedOpensAuthentication() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Advances the main looper by 600 ms so that work the launcher posted with a delay runs
		// before the started activity is read.
		ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);

		Intent next = shadowOf(main).getNextStartedActivity();
		// A fresh test environment has no saved login, so the launcher goes to authentication.
		assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
	}
}
