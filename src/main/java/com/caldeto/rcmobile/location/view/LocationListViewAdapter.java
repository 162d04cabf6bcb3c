/*
 * ListView adapter that reads the location service's cached list on every call and has the
 * controller build and style each row.
 */
package com.caldeto.rcmobile.location.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class LocationListViewAdapter extends BaseAdapter
{	

	LocationViewController locationViewController;
	
	public LocationListViewAdapter(LocationViewController locationViewController)
	{

		this.locationViewController = locationViewController;
	}

	@Override
	public int getCount()
	{
		// The count is read live, so a replaced cached list is reflected on the next layout pass.
		return locationViewController.getLocationService().getCachedLocations().size();
	}

	@Override
	public Object getItem(int position)
	{
		return locationViewController.getLocationService().getCachedLocations().get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Row ids are plain positions, not stable location ids.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View cell = locationViewController.getUpdatedLocationCellContent(position, convertView, parent);
		// The background depends on the position and the list size, so it is set again on recycled
		// cells.
		locationViewController.updateLocationCellBackground(position, cell);
		return cell;
	}
}
