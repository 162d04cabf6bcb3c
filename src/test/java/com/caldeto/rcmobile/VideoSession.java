/*
 * Base class for the video-part tests. Before each test it resets the host services and clears the
 * static Glob browser and player references. After each test it stops whatever those references
 * still point to. Its helpers write the login and location into the CaldeToPreferences file,
 * launch MainActivity and take the CameraBrowserActivity it starts. They also find the camera
 * cells by walking the view tree. Because Glob.cbv and Glob.cpv are static, the @After step is the
 * only place their timers and states are stopped between tests.
 */
package com.caldeto.rcmobile;

import static com.caldeto.rcmobile.Host.next;
import static com.caldeto.rcmobile.Host.waitFor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldeto.rcmobile.camera.view.CameraBrowserActivity;
import com.caldeto.rcmobile.main.view.MainActivity;
import com.caldeto.rcmobile.rcmobile.Glob;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps of the video part that its tests share: a fresh start, the saved login, the camera browser. */
public class VideoSession {

	/**
	 * Location MAC saved as the chosen location; the tests expect it to open the location named
	 * Cottage, which has six cameras.
	 */
	static final String COTTAGE = "00D02D1A0006";

	@Before
	public void start() {
		Host.startStubs();
		Host.resetServices();
		Host.clearStarted();
		// Cleared so that stop only acts on a browser or player created during this test.
		Glob.cbv = null;
		Glob.cpv = null;
	}

	@After
	public void stop() {
		// Each reference is checked separately because a test may open the browser without ever
		// creating a player.
		if (Glob.cpv != null) {
			Glob.cpv.stopReflector(false);
			Glob.cpv.stopSnapshotSequence();
		}
		if (Glob.cbv != null) {
			Glob.cbv.stopSnapshotLoadingTimer();
			Glob.cbv.resetAllCameraStates();
		}
	}

	static void save(String activation, String phone, String pin, String locationMac) {
		// commit writes synchronously, so the values are stored before the activity built next
		// reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("CaldeToPreferences", Context.MODE_PRIVATE).edit()
				.putString("activationCode", activation).putString("phoneNumber", phone).putString("pin", pin)
				.putString("locationMac", locationMac).commit();
	}

	/** Starts the video part with the account and the Cottage saved, and returns its camera browser. */
	static CameraBrowserActivity browser() {
		save("12345678", "5551234567", "1234", COTTAGE);
		Robolectric.buildActivity(MainActivity.class).setup();
		// With a saved login and location, the launcher skips authentication and the location
		// list; next yields the browser it started.
		CameraBrowserActivity browser = next(CameraBrowserActivity.class);
		// Six is the Cottage's camera count; the wait ends once all their cells are in the window.
		waitFor("the cells", () -> cells(browser).size() == 6);
		return browser;
	}

	/** The browser's cells by camera name. */
	static Map<String, ViewGroup> cells(Activity browser) {
		Map<String, ViewGroup> cells = new HashMap<String, ViewGroup>();
		// Starting at the decor view means every cell in the window is reached.
		collect(browser.getWindow().getDecorView(), cells);
		return cells;
	}

	private static void collect(View view, Map<String, ViewGroup> cells) {
		TextView name = view.findViewById(R.id.cameraTextView);
		// A tagged group that holds a name view anywhere beneath it is recorded, and its children
		// are not visited. Untagged groups are searched further. Plain views that are not groups
		// are ignored.
		if (view instanceof ViewGroup && view.getTag() != null && name != null) {
			// Two cells with the same camera name keep only the later one in the map.
			cells.put(name.getText().toString(), (ViewGroup) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), cells);
			}
		}
	}
}
