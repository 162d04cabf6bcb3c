/*
 * Hosts the historical list screen. It creates HistoricalListViewController, applies its window
 * settings and shows its root view. Results from the player and filters screens are routed back to
 * the controller by request code.
 */
package com.caldeto.rcmobile.historical.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.caldeto.rcmobile.view.base.CaldeToActivity;

/**
 * View class for the main Hisrtorical module
 */
public class HistoricalListActivity extends CaldeToActivity {

	private HistoricalListViewController historicalListViewController;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		
		historicalListViewController.configureWindowDisplaySettings(this);
		setContentView(historicalListViewController.getRootView());
	}

	private void initViews() {
		historicalListViewController = new HistoricalListViewController(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled. A cancelled return, such as the filters screen finishing
		// without setting a result, leaves the list unchanged.
		if (resultCode == RESULT_OK) {
			switch(requestCode) {
			// Returning from the historical player
			case HistoricalListViewController.HISTORICAL_PLAYER:
				// -1 is kept when the player returns no data or no GO_TO_PARAM extra.
				int nextOrPreviousFlag = -1;
				if (data != null) {
					nextOrPreviousFlag = data.getIntExtra(HistoricalPlayerViewController.GO_TO_PARAM, -1);
				}
				historicalListViewController.doAfterBackFromHistoricalPlayer(nextOrPreviousFlag);
				break;
			// Returning from the historical filters
			case HistoricalListViewController.HISTORICAL_FILTERS:
				// The filters screen sends its row minus one, so -1 here means the all-cameras row
				// was picked.
				int position = data.getIntExtra(HistoricalFiltersViewController.CAMERA_INDEX_PARAM, -1);
				historicalListViewController.updateCameraFilter(position);
				break;
			}
		}
	}

    @Override
    public void onBackPressed() {
     // super.onBackPressed is not called, so the default finish does not happen and the controller
     // decides what back does.
     historicalListViewController.doOnBackButtonPressed();
    }   
    
    @Override
    public void onConfigurationChanged(Configuration newConfigure) {
    	super.onConfigurationChanged(newConfigure);
    }

}
