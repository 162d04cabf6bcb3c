/*
 * Base for screen controllers. It holds the activity and a DefaultCustomHandler created from it,
 * and offers helpers for fullscreen windows, centered progress bars, swapping a view for a
 * spinner, and a progress dialog the user can cancel. Subclasses supply getRootView and may
 * override onProgressDialogCancel and onActivityDestroy. UI changes are posted through
 * activity.runOnUiThread or the handler.
 */
package com.caldeto.rcmobile.view.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldeto.rcmobile.R;

public abstract class ViewController {

	protected Activity activity;

	protected DefaultCustomHandler defaultHandler;

	protected boolean progressDialogHasBeenCanceled;

	abstract public View getRootView();

	public ViewController(Activity activity) {
		setActivity(activity);
		// A Handler binds to the Looper of the thread that creates it, so controllers need to be
		// constructed on the UI thread.
		setDefaultHandler(new DefaultCustomHandler(activity));
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setDefaultHandler(DefaultCustomHandler defaultHandler) {
		this.defaultHandler = defaultHandler;
	}

	public DefaultCustomHandler getDefaultHandler() {
		return defaultHandler;
	}

	public LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(activity);
	}

	/**
	 * Hides the title bar and makes the window fullscreen.
	 */
	public void configureWindowDisplaySettings(Activity activity) {
		// requestWindowFeature must be called before the activity sets its content view, otherwise
		// Android throws.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public View createDefaultCentralizedProgressBar(Integer msgId) {
		// Inflated without a parent, so the caller must add the returned view; the RelativeLayout
		// params take effect only inside a RelativeLayout.
		View progressBarArea = getLayoutInflater().inflate(R.layout.progress_bar, null);

		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBarArea.setLayoutParams(relativeLayoutParams);

		// customizable text
		if (msgId != null) {
			// With a null msgId the text view keeps whatever visibility the layout gives it.
			TextView progressBarText = (TextView) progressBarArea.findViewById(R.id.progressBarTextView);
			progressBarText.setText(msgId);
			progressBarText.setVisibility(View.VISIBLE);
		}

		return progressBarArea;
	}

	public View createDefaultCentralizedProgressBar() {
		return createDefaultCentralizedProgressBar(null);
	}

	/*
	 * Only replaces with spinning the first time, after that it is determined
	 * by the state of the spinning view (since only one should be used).
	 */
	public void toggleSpinningOnView(View view) {
		// Visibility decides the direction: a visible view gets a spinner, and an invisible or
		// gone one has its spinner removed.
		if (view.getVisibility() == View.VISIBLE) {
			replaceViewWithSpinning(view);
		} else {
			replaceSpinningWithView(view);
		}
	}

	public void replaceViewWithSpinning(final View view) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// capture reference
				ViewGroup parent = (ViewGroup) view.getParent();

				// hide existing view
				view.setVisibility(View.INVISIBLE);

				// create new spinning view
				View spinningButton = activity.getLayoutInflater().inflate(R.layout.button_progress_bar, null);

				// apply exact same layout params to spinning view
				spinningButton.setLayoutParams(view.getLayoutParams());

				// The spinner is added last to the parent with copied layout params, so in a
				// RelativeLayout it takes the hidden view's place.
				parent.addView(spinningButton);
			}
		});
	}

	public void replaceSpinningWithView(final View view) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup parent = (ViewGroup) view.getParent();
				// findViewById returns the first match, so with several spinners in the parent
				// only one is removed.
				parent.removeView(parent.findViewById(R.id.progressBarButton));

				// set original view visible
				view.setVisibility(View.VISIBLE);
			}
		});
	}

	protected boolean isActive() {
		// False when no activity is set or it is finishing; callers use it to skip UI work.
		return activity != null && !activity.isFinishing();
	}

	public void onActivityDestroy() {

	}

	protected void showCancelableProgressDialog(int title, int message) {
		final DefaultCustomHandler handler = getDefaultHandler();
		handler.sendShowProgressDialogMsg(title, message);

		// Programmatically make this ProgressDialog Cancelable.
		handler.postDelayed(new Runnable() {
			// Both messages go through the same handler, so the show message queued above runs
			// before this one, and the dialog field is set only after that.
			@Override
			public void run() {
				ProgressDialog progressDialog = handler.getProgressDialog();
				progressDialog.setCancelable(true);

				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Set before the hook runs, so overrides of onProgressDialogCancel can
						// read it.
						progressDialogHasBeenCanceled = true;
						onProgressDialogCancel();
					}
				});
			}
		}, 100);
	}

	/**
	 * Empty hook, run after the user cancels a dialog shown by showCancelableProgressDialog.
	 */
	protected void onProgressDialogCancel() {
	}
}
