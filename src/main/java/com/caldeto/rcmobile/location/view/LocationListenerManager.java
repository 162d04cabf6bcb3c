/*
 * Creates, once per controller, the click handlers for the authentication button and the location
 * list rows, each forwarding to the LocationViewController. Callers fetch the prebuilt listeners
 * through the getters, so all rows share one handler instance.
 */
package com.caldeto.rcmobile.location.view;

import android.view.View;
import android.widget.AdapterView;

public class LocationListenerManager
{
	private AdapterView.OnItemClickListener locationCellClickListener;
	private View.OnClickListener authenticationButtonClickListener;
	private LocationViewController locationViewController;
	
	public LocationListenerManager(LocationViewController locationViewController)
	{
		this.locationViewController = locationViewController;
		initAuthenticationButtonClickListener();
		initLocationCellClickListener();
	}

	private void initAuthenticationButtonClickListener()
	{
		// Captured in a final local so the anonymous class keeps the controller it was built with.
		final LocationViewController viewController = locationViewController;
		authenticationButtonClickListener = new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				viewController.startAuthenticationActivity();
			}
		};
	}
	
	/**
	 * Public and callable again: each call replaces the row listener, but lists that already took
	 * the old one keep it.
	 */
	public void initLocationCellClickListener()
	{
		final LocationViewController viewController = locationViewController;
		locationCellClickListener = new AdapterView.OnItemClickListener() 
		{
		    public void onItemClick(AdapterView<?> parent, final View view,
		        int position, long id) 
		    {
		    	// Only the row position is forwarded; the controller looks the location up in its
		    	// cached list.
		    	viewController.doOnLocationCellClick(position);
		    }
		  };
	}
	
	public View.OnClickListener getAuthenticationButtonClickListener()
	{
		return authenticationButtonClickListener;
	}
	
	public AdapterView.OnItemClickListener getLocationCellClickListener()
	{
		return locationCellClickListener;
	}
}
