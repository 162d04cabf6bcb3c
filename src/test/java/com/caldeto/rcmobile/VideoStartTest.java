/*
 * Drives the video part through MainActivity, AuthenticationActivity, LocationActivity and
 * CameraBrowserActivity, using Host.next to pick up each started activity. It uses the helpers
 * inherited from VideoSession. Tests cover the route chosen from saved values, the login form and
 * its errors, and the location list after a camera error. They also cover the browser's cells and
 * display mode, the inactivity warning, and the removal of stored clips when the video part
 * starts. Tests that change static values, Glob.locpos and
 * InactivityTimerService.MAX_INACTIVITY_TIME, restore them in finally so later tests see the
 * defaults.
 */
package com.caldeto.rcmobile;

import static com.caldeto.rcmobile.Host.next;
import static com.caldeto.rcmobile.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldeto.rcmobile.authentication.view.AuthenticationActivity;
import com.caldeto.rcmobile.camera.service.CameraRetrieverService;
import com.caldeto.rcmobile.camera.service.ICameraRetrieverServiceListener;
import com.caldeto.rcmobile.camera.view.CameraBrowserActivity;
import com.caldeto.rcmobile.camera.view.CameraBrowserDisplayMode;
import com.caldeto.rcmobile.location.view.LocationActivity;
import com.caldeto.rcmobile.main.view.MainActivity;
import com.caldeto.rcmobile.model.Credentials;
import com.caldeto.rcmobile.model.Location;
import com.caldeto.rcmobile.model.SoapServiceResponse;
import com.caldeto.rcmobile.rcmobile.Glob;
import com.caldeto.rcmobile.service.base.InactivityTimerService;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.Cameras;

/** Jobs V1-V4, V14 and P14: the video part's start, login, locations and camera browser. */
@RunWith(RobolectricTestRunner.class)
public class VideoStartTest extends VideoSession {

	/**
	 * A cell's snapshot view, where the tests look for a bitmap or the unavailable drawable.
	 */
	static ImageView picture(ViewGroup cell) {
		return cell.findViewById(R.id.cameraImageView);
	}

	/**
	 * Text of the dialog's message, read through the dialog's shadow.
	 */
	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void aSavedLoginAndLocationOpenTheBrowser() {
		CameraBrowserActivity browser = browser();
		// The shown name comes from the saved MAC, not from anything typed.
		assertEquals("Cottage", ((TextView) browser.findViewById(R.id.locationNameTextView)).getText().toString());
	}

	@Test
	public void aWrongSavedLoginOpensAuthenticationAndALostSavedLocationTheLocations() {
		// PIN 9999 is the login these tests treat as rejected, so the launcher falls back to
		// authentication.
		save("12345678", "5551234567", "9999", COTTAGE);
		Robolectric.buildActivity(MainActivity.class).setup();
		next(AuthenticationActivity.class);

		// A valid login with a MAC that the account no longer lists leads to the location list
		// instead of the browser.
		save("12345678", "5551234567", "1234", "00D02D1A00FF");
		Robolectric.buildActivity(MainActivity.class).setup();
		next(LocationActivity.class);
		// The locations' delayed open ends here, not in the next test.
		next(CameraBrowserActivity.class);
	}

	@Test
	public void theCamerasOfTwoLocationsAskedTogetherReachTheirOwnLocation() {
		Credentials credentials = new Credentials();
		credentials.setActivationCode("12345678");
		credentials.setPhoneNumber("5551234567");
		credentials.setPin("1234");
		Location cottage = new Location(), gate = new Location();
		cottage.setMac(COTTAGE);
		gate.setMac("00D02D1A0005");
		// Replies may be added from another thread while waitFor reads the size, so the list must
		// tolerate concurrent reads and writes.
		List<Location> replies = new CopyOnWriteArrayList<Location>();
		CameraRetrieverService cameras = new CameraRetrieverService();
		cameras.addCameraListener(new ICameraRetrieverServiceListener() {
			public void receivedCamerasSuccessfully(Location location) {
				replies.add(location);
			}

			public void receivedCamerasWithError(SoapServiceResponse response) {
			}
		});
		// Both requests are sent before any waiting, so they overlap. The asserts check that each
		// reply filled its own Location object.
		cameras.loadCamerasUsingCredentials(credentials, cottage);
		cameras.loadCamerasUsingCredentials(credentials, gate);
		waitFor("both replies", () -> replies.size() == 2);
		assertEquals(6, cottage.getCameras().size());
		assertEquals("Gate", gate.getCameras().get(0).getCameraName());
	}

	/**
	 * Fills all three login fields with a fixed activation code and phone and the given PIN,
	 * clicks connect, and idles the main looper so the click's posted work runs.
	 */
	static AuthenticationActivity connect(String pin) {
		Robolectric.buildActivity(MainActivity.class).setup();
		AuthenticationActivity authentication = next(AuthenticationActivity.class);
		((EditText) authentication.findViewById(R.id.activationCodeEditText)).setText("12345678");
		((EditText) authentication.findViewById(R.id.phoneNumberEditText)).setText("5551234567");
		((EditText) authentication.findViewById(R.id.pinEditText)).setText(pin);
		authentication.findViewById(R.id.connect_button).performClick();
		ShadowLooper.idleMainLooper();
		return authentication;
	}

	@Test
	public void authenticationOpensTheLocationsWhoseFirstOpensTheBrowser() {
		connect("1234");
		next(LocationActivity.class);
		CameraBrowserActivity browser = next(CameraBrowserActivity.class);
		assertEquals("Cottage", ((TextView) browser.findViewById(R.id.locationNameTextView)).getText().toString());
		// Connecting stores the MAC of the location that opened, here the first one, Cottage.
		assertEquals(COTTAGE, RuntimeEnvironment.getApplication()
				.getSharedPreferences("CaldeToPreferences", Context.MODE_PRIVATE).getString("locationMac", null));
	}

	@Test
	public void aWrongLoginShowsTheServersText() {
		connect("9999");
		waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The server's reason is shown after the app's own prefix.
		assertEquals("The login failed: Invalid activation code, phone number or PIN",
				message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void connectingAgainAfterTheBrowserOpensItAgainOrShowsTheError() {
		AuthenticationActivity authentication = connect("1234");
		next(LocationActivity.class);
		// Back from the browser returns to the same authentication form, whose button must work a
		// second time.
		next(CameraBrowserActivity.class).onBackPressed();
		authentication.findViewById(R.id.connect_button).performClick();
		next(LocationActivity.class);
		next(CameraBrowserActivity.class);

		((EditText) authentication.findViewById(R.id.pinEditText)).setText("9999");
		authentication.findViewById(R.id.connect_button).performClick();
		waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("The login failed"));
	}

	@Test
	public void theLocationsAreListedAndAnotherCanBeChosenAfterACameraError() {
		connect("1234");
		// Setting locpos to 1 makes the second row the checked one, as the loop below asserts;
		// finally puts back 0.
		Glob.locpos = 1;
		try {
			LocationActivity locations = next(LocationActivity.class);
			waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& message(ShadowAlertDialog.getLatestAlertDialog()).equals("The cameras could not be loaded."));
			// The error dialog is dismissed before the list is read.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ListView list = locations.findViewById(R.id.list_view);
			assertEquals(6, list.getAdapter().getCount());
			// The first row gets the top background, the last the bottom, and the four between
			// them the center one.
			int[] backgrounds = { R.drawable.location_cell_top, R.drawable.location_cell_center, R.drawable.location_cell_center,
					R.drawable.location_cell_center, R.drawable.location_cell_center, R.drawable.location_cell_bottom };
			String[] names = { "Cottage", "Home", "Lake House", "Office", "Shop", "Garage Cam" };
			for (int i = 0; i < 6; i++) {
				View cell = list.getAdapter().getView(i, null, list);
				assertEquals(names[i], ((TextView) cell.findViewById(R.id.text_view)).getText().toString());
				// Only the row at position 1 shows the check mark.
				assertEquals(i == 1 ? View.VISIBLE : View.INVISIBLE, cell.findViewById(R.id.checkedImage).getVisibility());
				assertEquals(backgrounds[i], shadowOf(cell.getBackground()).getCreatedFromResId());
			}
			// Position 5, the last row, is Garage Cam.
			shadowOf(list).performItemClick(5);
			CameraBrowserActivity browser = next(CameraBrowserActivity.class);
			assertEquals("Garage Cam", ((TextView) browser.findViewById(R.id.locationNameTextView)).getText().toString());
		} finally {
			Glob.locpos = 0;
		}
	}

	@Test
	public void theCellsShowNamesAndSnapshotsAndTheLayoutIsKept() {
		CameraBrowserActivity browser = browser();
		Map<String, ViewGroup> cells = cells(browser);
		// Three separate outcomes are waited for: a loaded bitmap, the unavailable drawable for a
		// camera without a snapshot, and at least one keep-alive counted for a camera id.
		waitFor("the snapshot", () -> picture(cells.get("Front Door")).getDrawable() instanceof BitmapDrawable);
		waitFor("unavailable", () -> picture(cells.get("Driveway")).getDrawable() != null && shadowOf(picture(cells.get("Driveway")).getDrawable()).getCreatedFromResId() == R.drawable.unavailable);
		waitFor("the keep-alive", () -> Cameras.KEEP_ALIVES.getOrDefault("001A2B3C4D01", 0) > 0);
		// The browser starts in four-camera mode.
		assertEquals(CameraBrowserDisplayMode.FOUR_CAMERAS_MODE, Glob.cbv.getDisplayMode());

		// The button reacts to the touch going down, so a single ACTION_DOWN event is sent instead
		// of a click.
		browser.findViewById(R.id.oneCameraButton)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// One second of looper time lets the mode change and the relayout finish.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(CameraBrowserDisplayMode.ONE_CAMERA_MODE, Glob.cbv.getDisplayMode());
		assertEquals(R.drawable.one_col_button_down,
				shadowOf(browser.findViewById(R.id.oneCameraButton).getBackground()).getCreatedFromResId());
		View cell = cells(browser).get("Garage");
		// In one-camera mode a cell takes the full width of the browser layout.
		assertEquals(browser.findViewById(R.id.cameraBrowserLayout).getWidth(), cell.getLayoutParams().width);

		browser.onBackPressed();
		assertTrue(browser.isFinishing());
		// Stopping and resetting the services lets a second browser start cleanly. The assert
		// after it shows that the chosen display mode survives into that new browser.
		stop();
		Host.resetServices();
		CameraBrowserActivity again = browser();
		assertEquals(CameraBrowserDisplayMode.ONE_CAMERA_MODE, Glob.cbv.getDisplayMode());
		assertTrue(again != browser);
	}

	@Test
	public void inactivityWarnsAndEndingItClosesTheBrowser() {
		// Kept so the static limit can be restored in finally.
		int inactivity = InactivityTimerService.MAX_INACTIVITY_TIME;
		try {
			save("12345678", "5551234567", "1234", COTTAGE);
			Robolectric.buildActivity(MainActivity.class).setup();
			ActivityController<CameraBrowserActivity> controller = Host.nextController(CameraBrowserActivity.class);
			// The controller, rather than next, is taken so the window can be given focus before
			// the test interacts with it.
			controller.windowFocusChanged(true);
			CameraBrowserActivity browser = controller.get();
			// The limit is lowered to 500 ms and a user interaction follows, so the warning
			// arrives within the wait.
			InactivityTimerService.MAX_INACTIVITY_TIME = 500;
			browser.onUserInteraction();
			waitFor("the warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
			assertEquals("The video will end soon because of inactivity.", message(ShadowAlertDialog.getLatestAlertDialog()));
			// Confirming the warning ends the video, which the finishing browser shows.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
			assertTrue(browser.isFinishing());
		} finally {
			InactivityTimerService.MAX_INACTIVITY_TIME = inactivity;
		}
	}

	@Test
	public void startingTheVideoPartDeletesOldClipsAndKeepsThePanelsFiles() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Two files that belong to the panel part and one file whose name matches the clip pattern
		// are written before the launcher runs.
		for (String file : new String[] { "rsdb", "rcmacros", "caldeto-clip-clip-1-1.jpg" }) {
			try (FileOutputStream out = context.openFileOutput(file, Context.MODE_PRIVATE)) {
				out.write('x');
			}
		}
		Robolectric.buildActivity(MainActivity.class).setup();
		// fileList has no defined order, so it is sorted before comparing; only the clip is gone.
		assertEquals(Arrays.asList("rcmacros", "rsdb"), Arrays.stream(context.fileList()).sorted().collect(Collectors.toList()));
		// Nothing was saved, so the launcher still moves on to authentication after removing the
		// clip.
		next(AuthenticationActivity.class);
	}
}
