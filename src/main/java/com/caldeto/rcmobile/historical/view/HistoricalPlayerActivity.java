/*
 * Hosts the historical player screen. onCreate builds the view controller, lets it set the window
 * flags and then shows its root view, while destroy and back events are handed to the controller.
 */
package com.caldeto.rcmobile.historical.view;

import android.content.res.Configuration;
import android.os.Bundle;

import com.caldeto.rcmobile.view.base.CaldeToActivity;

public class HistoricalPlayerActivity extends CaldeToActivity {

	private HistoricalPlayerViewController HistoricalPlayerViewController;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// Window features must be requested before setContentView, hence this order.
		HistoricalPlayerViewController.configureWindowDisplaySettings(this);
		setContentView(HistoricalPlayerViewController.getRootView());
	}

	private void initViews() {
		this.HistoricalPlayerViewController = new HistoricalPlayerViewController(this);
	}

	@Override
	protected void onDestroy() {
		HistoricalPlayerViewController.onActivityDestroy();
		super.onDestroy();
	}

	@Override
    public void onBackPressed() {
		HistoricalPlayerViewController.close();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfigure) {
		super.onConfigurationChanged(newConfigure);
	}
}
