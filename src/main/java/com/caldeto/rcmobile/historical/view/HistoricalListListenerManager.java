/*
 * Creates the list screen's back and filter button listeners once in the constructor and exposes
 * them through getters. Each listener forwards its click to the controller.
 */
package com.caldeto.rcmobile.historical.view;

import android.view.View;

/**
 * Class which keeps track of the back button and filters button listeners
 *
 */
public class HistoricalListListenerManager {

	private final HistoricalListViewController historicalViewController;
	
	private View.OnClickListener backButtonClickListener;
	private View.OnClickListener filterButtonClickListener;
	
	
	public HistoricalListListenerManager(HistoricalListViewController historicalViewController) {
		this.historicalViewController = historicalViewController;
		initBackButtonClickListener();
		initFilterButtonClickListener();
	}
	
	private void initBackButtonClickListener() {
		final HistoricalListViewController viewController = historicalViewController;
		backButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the same method the hardware back key reaches through
				// HistoricalListActivity.onBackPressed, so both exits behave alike.
				viewController.doOnBackButtonPressed();
			}
		};
	}
	
	private void initFilterButtonClickListener() {
		final HistoricalListViewController viewController = historicalViewController;
		filterButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The controller opens the camera filter screen from here.
				viewController.startHistoricalFiltersActivity();
			}
		};
	}
	
	public View.OnClickListener getBackButtonClickListener() {
		return backButtonClickListener;
	}

	public View.OnClickListener getFilterButtonClickListener() {
		return filterButtonClickListener;
	}
}
