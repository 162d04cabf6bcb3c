/*
 * Builds the two listeners of the filters screen once and hands them out through getters. The
 * controller attaches them to its cancel button and camera list. Cancel just closes the screen. A
 * cell tap forwards the raw list position, and the controller turns it into the camera index it
 * returns.
 */
package com.caldeto.rcmobile.historical.view;

import android.view.View;
import android.widget.AdapterView;

/**
 * Listener manager for the filters available in Historical module.
 */
public class HistoricalFiltersListenerManager {

	private final HistoricalFiltersViewController filtersViewController;
	
	private AdapterView.OnItemClickListener historicalFiltersCellClickListener;
	private View.OnClickListener cancelButtonClickListener;
	
	/**
	 * Both listeners are created here, so the getters return non-null values by the time the
	 * controller wires its views.
	 */
	public HistoricalFiltersListenerManager(HistoricalFiltersViewController filtersViewController) {
		this.filtersViewController = filtersViewController;
		initHistoricalCellClickListener();
		initCancelButtonClickListener();
	}
	
	private void initCancelButtonClickListener() {
		final HistoricalFiltersViewController viewController = filtersViewController;
		cancelButtonClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewController.close();
			}
		};
	}
	
	/**
	 * Initializes listener for list of cameras in the filters.
	 */
	private void initHistoricalCellClickListener() {
		final HistoricalFiltersViewController viewController = filtersViewController;
		historicalFiltersCellClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position,	long id) {
				// The position is passed on unchanged. Row 0 is the all-cameras row, and the
				// controller subtracts one, so it reports -1.
				viewController.doOnHistoricalFiltersCellClick(position);
			}
		};
	}
	
	public View.OnClickListener getCancelButtonClickListener() {
		return cancelButtonClickListener;
	}


	public AdapterView.OnItemClickListener getHistoricalFiltersCellClickListener() {
		return historicalFiltersCellClickListener;
	}

}
