package com.caldeto.rcmobile.historical.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Adapter class for HistoricalListActivity list
 */
public class HistoricalListViewAdapter extends BaseAdapter {

	HistoricalListViewController historicalViewController;
	
	public HistoricalListViewAdapter(HistoricalListViewController historicalViewController) {
		this.historicalViewController = historicalViewController;
	}
	
	@Override
	public int getCount() {
		// Rows map one to one onto the cached history. Unlike the filters list there is no extra
		// row.
		return historicalViewController.getHistoricalService().getCachedHistory().size();
	}

	@Override
	public Object getItem(int position) {
		return historicalViewController.getHistoricalService().getCachedHistory().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Each list item is an inflation of a cell view. We should 
	 * pass the correct listener to the cell so that the listener can handle 
	 * the click on the corresponding historical item.
	 */
	@Override
	public View getView(final int position, View cell, final ViewGroup parent) {
		View updatedHistoricalCellContent = historicalViewController.getUpdatedHistoricalCellContent(
				position, cell, parent);
		// A new listener is set on every bind, because a recycled cell would otherwise keep the
		// listener and position of the row it last showed.
		updatedHistoricalCellContent.setClickable(true);
		updatedHistoricalCellContent.setFocusable(true);
		updatedHistoricalCellContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HistoricalListViewController viewController = historicalViewController;
				ListView listView = viewController.getHistoricalListView();
				// Clicks made while the list view is disabled are dropped, not queued.
				if (listView.isEnabled() == true) {
					// Disable the UI so that only one click is handled at a time
					viewController.setUIEnabled(false);
					// The position was captured when this cell was bound, which is why the
					// listener is replaced on each bind.
					viewController.doOnHistoricalCellClick(position, v);
				}
			}
		});
		
		return updatedHistoricalCellContent;
	}
}
