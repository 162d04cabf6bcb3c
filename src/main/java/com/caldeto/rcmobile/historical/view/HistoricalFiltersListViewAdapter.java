package com.caldeto.rcmobile.historical.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter class for the list of the filters presented in Historical module.
 */
public class HistoricalFiltersListViewAdapter extends BaseAdapter {

	HistoricalFiltersViewController historicalFiltersViewController;
	
	public HistoricalFiltersListViewAdapter(HistoricalFiltersViewController historicalFiltersViewController) {
		this.historicalFiltersViewController = historicalFiltersViewController;
	}
	//Get the number of cameras and add an extra cell for ALL cameras option
	@Override
	public int getCount() {
		// Row 0 is the ALL cameras row, so row n shows camera n-1. With 3 cameras the list has 4
		// rows.
		return historicalFiltersViewController.getLocationService().getSelectedLocation().getCameras().size() + 1;		
	}

	@Override
	public Object getItem(int position) {
		// Position 0 is the ALL cameras row and has no single camera behind it, so it yields null.
		return position == 0 ? null : historicalFiltersViewController.getLocationService().
				getSelectedLocation().getCameras().get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Sets the text for the cell and updates it's background
	 */
	@Override
	public View getView(int position, View cell, final ViewGroup parent) {
		// The text and check mark are set before the background. Both use the same position, where
		// 0 is the ALL row.
		View updatedCameraCellContent = historicalFiltersViewController.getUpdatedCameraCellContent(position, cell, parent);
		historicalFiltersViewController.updateCameraCellBackground(position, updatedCameraCellContent);
		return updatedCameraCellContent;
	}
}
