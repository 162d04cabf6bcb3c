package com.caldeto.rcmobile.main.view;

import android.os.Bundle;

import com.caldeto.rcmobile.R;
import com.caldeto.rcmobile.view.base.CaldeToActivity;

public class MainActivity extends CaldeToActivity {

	public static String QUIT_APP_INTENT_PROPERTY_NAME = "quitApp";
	
	private MainViewController mainViewController;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// An intent carrying quitApp=true makes this activity finish at once without loading
		// anything, so mainViewController stays null.
		boolean shouldFinish = getIntent().getBooleanExtra(QUIT_APP_INTENT_PROPERTY_NAME, false);
		if (shouldFinish) this.finish();
		else {		
			initViews();
			
			mainViewController.configureWindowDisplaySettings(this);
			setContentView(R.layout.splash);
			
			// The timer starts only on first creation, not when the activity is recreated from
			// saved state.
			if (savedInstanceState == null) {
				inactivityTimerViewController.keepAlive();
			}
		}
	}

	private void initViews() {
		mainViewController = new MainViewController(this);
		mainViewController.loadContents(); 
	}
	
	
	@Override
	protected void onDestroy() {
		// This is null when the activity finished early through the quit flag.
		if (mainViewController != null ) {
			
			//onDestroy is also called when activity is recreated during orientation change
			//We don't want to do anything in this case, so check first if the activity is finishing.
			if (this.isFinishing()) {
				inactivityTimerViewController.finishTimer();
				mainViewController.doOnAppClosing();
			}
		}
		super.onDestroy();
	}

	/**
	 * Coming back to this activity after it was stopped always finishes it.
	 */
	@Override
    protected void onRestart() {
    	super.onRestart();
    	this.finish();
    }	
	
}
