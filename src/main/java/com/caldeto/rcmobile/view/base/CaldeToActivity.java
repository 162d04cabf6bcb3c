/*
 * Base activity that ties each screen to the inactivity timer: it creates the controller in
 * onCreate, registers it with the timer service again on each resume, and resets the timer on
 * every user interaction.
 */
package com.caldeto.rcmobile.view.base;

import android.app.Activity;
import android.os.Bundle;

public class CaldeToActivity extends Activity {
	
	protected InactivityTimerViewController inactivityTimerViewController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inactivityTimerViewController = new InactivityTimerViewController(this);
		inactivityTimerViewController.initInactivityTimerService();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers this screen's controller again so the service reports to it once the activity
		// is back in front.
		inactivityTimerViewController.initInactivityTimerService();
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		inactivityTimerViewController.keepAlive();
	}
}
