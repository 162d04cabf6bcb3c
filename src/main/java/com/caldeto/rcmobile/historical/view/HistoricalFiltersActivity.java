/*
 * Activity for the camera filter screen of the historical module. It creates a
 * HistoricalFiltersViewController, lets it apply its window settings, and then shows the
 * controller's root view as its content.
 */
package com.caldeto.rcmobile.historical.view;

import android.content.res.Configuration;
import android.os.Bundle;

import com.caldeto.rcmobile.view.base.CaldeToActivity;

/**
 * View class which displays the filters available in the Historical module.
 */
public class HistoricalFiltersActivity extends CaldeToActivity {

	private HistoricalFiltersViewController filtersViewController;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The controller has to exist before the next two lines use it. Its constructor reads the
		// launching intent's camera index and inflates the layout.
		initViews();
		
		filtersViewController.configureWindowDisplaySettings(this);
		setContentView(filtersViewController.getRootView());
	}

	private void initViews() {
		filtersViewController = new HistoricalFiltersViewController(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfigure) {
    	super.onConfigurationChanged(newConfigure);
    }
    
}
