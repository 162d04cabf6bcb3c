/*
 * Connects the inactivity timer service to the current screen. On expiry,
 * doOnInactivityTimerExpired shows a warning dialog if the window has focus; otherwise it ends the
 * session at once through finishByTimeExpiration. The dialog's buttons either end the session or
 * call keepAlive on the service. A check delayed by 10 seconds ends the session anyway if the
 * dialog is still up and the service still reports expiry. initInactivityTimerService must run
 * before any method that uses inactivityTimerService.
 */
package com.caldeto.rcmobile.view.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.caldeto.rcmobile.R;
import com.caldeto.rcmobile.rcmobile.Glob;
import com.caldeto.rcmobile.rcmobile.rcLogin;
import com.caldeto.rcmobile.service.base.InactivityTimerService;
import com.caldeto.rcmobile.service.base.ServiceFactory;

public class InactivityTimerViewController extends ViewController {

	private static final int INACTIVITY_ALERTDIALOG_TIMEOUT = 10000; //millis

	protected InactivityTimerService inactivityTimerService;

	/**
	 * This field initializer runs after the ViewController constructor has set activity, so the
	 * builder receives the activity passed in.
	 */
	private AlertDialog alertDialog = initAlertDialog();

	public InactivityTimerViewController(Activity activity) {
		super(activity);
	}

	
	@Override
	public View getRootView() {
		// Returns null because this controller has no layout of its own.
		return null;
	}
	
	public void initInactivityTimerService() {
		inactivityTimerService = ServiceFactory.getInactivityTimerService();
		inactivityTimerService.setViewController(this);
	}

	public void finishByTimeExpiration() {
		Log.i("CaldeTo","Executing method finishByTimeExpiration() in InactivityTimerViewController");
		inactivityTimerService.finish();
		Intent locationList = new Intent(activity, rcLogin.class);
		// The activity is finished only when a progress dialog from this controller's handler is
		// showing.
		if (defaultHandler.isShowingProgressBar()) {
			activity.finish();
		}
		
		// Glob.cpv and Glob.cbv are static fields that may be null, and each is called only when
		// it is set.
		if (Glob.cpv != null)
			Glob.cpv.doOnCloseButton();
		
		if (Glob.cbv != null)
			Glob.cbv.startLocationActivity();	
	}

	/**
	 * This method is called when Inactivity Timer Service expires.
	 */
	public void doOnInactivityTimerExpired() {
		// Nothing happens once the activity is absent or finishing.
		if (isActive()) {
			if (activity.hasWindowFocus()) {
				Log.i("CaldeTo","Window has focus.");
				showInactivityTimerDialog();
			} else {
				Log.i("CaldeTo","Window has not focus.");
				finishByTimeExpiration();
			}
		}
	}
  
	
	
	
	/**
	 * This method shows a popup dialog.
	 */
	private void showInactivityTimerDialog() {
		Log.i("CaldeTo","Executing method showInactivityTimerDialog() in InactivityTimerViewController");
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final AlertDialog alertDialog = InactivityTimerViewController.this.alertDialog;
				// Skips when the dialog is already up, so repeated expiries do not stack delayed
				// checks.
				if (isActive() && !alertDialog.isShowing()) {
					// finish if the dialog is still showing once the timeout has passed
					defaultHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.i("CaldeTo","Inactivity AlertDialog has timed out.");
							// Both conditions must hold: choosing Continue dismisses the dialog,
							// and the service's expiry state is checked again before the session
							// is ended.
							boolean activeInactivityAlertDialogAndTimeExpired = alertDialog.isShowing() && inactivityTimerService.isTimeExpired();
							if (activeInactivityAlertDialogAndTimeExpired) {
								finishByTimeExpiration();
							}
						}
					}, INACTIVITY_ALERTDIALOG_TIMEOUT);

					try {
						// The dialog is shown after the check is posted; if show throws, the check
						// still runs, finds the dialog not showing and does nothing.
						alertDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		});

	}

	/**
	 * Prepares and returns the instance of an <code>AlertDialog</code> following properly settings and behavior.
	 * 
	 * @return the instance of an <code>AlertDialog</code> following properly settings and behavior.
	 */
	private AlertDialog initAlertDialog() {
		// Alert dialog properties and behavior
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.warning);
		builder.setMessage(R.string.inactivity_msg);
		builder.setCancelable(false);

		builder.setPositiveButton(R.string.inactivity_msg_option_end_now,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						finishByTimeExpiration();
					}
				});

		builder.setNegativeButton(R.string.inactivity_msg_option_continue,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Only the service is refreshed; the button press itself dismisses the
						// dialog.
						inactivityTimerService.keepAlive();
					}
				});

		AlertDialog alert = builder.create();
		return alert;
	}

	public void keepAlive() {
		inactivityTimerService.keepAlive();
	}

	public void finishTimer() {
		inactivityTimerService.finish();
	}
}
