/*
 * Drives the location screen. Construction wires the shared services, inflates the layout, shows a
 * progress bar and starts fetching locations. The location callbacks then replace the bar with
 * either the list or a tap-to-retry message. Tapping a row (or the automatic reopen of Glob.locpos
 * one second after construction) stores the selection and loads cameras. A successful camera load
 * saves the location MAC, prepares each camera for bandwidth balancing, opens the camera browser
 * and finishes this activity. Callbacks may arrive off the UI thread, so view changes go through
 * defaultHandler.
 */
package com.caldeto.rcmobile.location.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldeto.rcmobile.R;
import com.caldeto.rcmobile.authentication.view.AuthenticationActivity;
import com.caldeto.rcmobile.camera.service.CameraBrowserService;
import com.caldeto.rcmobile.camera.service.ICameraRetrieverServiceListener;
import com.caldeto.rcmobile.camera.view.CameraBrowserActivity;
import com.caldeto.rcmobile.location.service.ILocationRetrieverServiceListener;
import com.caldeto.rcmobile.location.service.LocationService;
import com.caldeto.rcmobile.main.service.PreferencesService;
import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.model.Credentials;
import com.caldeto.rcmobile.model.Location;
import com.caldeto.rcmobile.model.SoapServiceResponse;
import com.caldeto.rcmobile.rcmobile.Glob;
import com.caldeto.rcmobile.service.base.ServiceFactory;
import com.caldeto.rcmobile.view.base.ViewController;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LocationViewController extends ViewController implements ILocationRetrieverServiceListener, ICameraRetrieverServiceListener
{
	
	private LocationService locationService;
	private CameraBrowserService cameraBrowserService;
	private ViewGroup locationListArea;
	private View rootLayoutView;
	private LocationListenerManager listenerManager;
	private PreferencesService preferencesService;
	
	
	public LocationViewController(Activity activity)
	{
		// initViews must run before retrieveLocations, because adding the progress bar needs
		// locationListArea.
		super(activity);
		initServices();
		initListenerManager();
		initViews();
		// Lists the locations with the credentials that the location service already holds.
		retrieveLocations(locationService.getCredentials());
		// Opens the location stored in Glob.locpos after one second, on the UI thread, when the
		// cached list holds it
		new Timer().schedule(new TimerTask() 
		{          
		    @Override
		    public void run() 
		    {
		    	activity.runOnUiThread(new Runnable()
		    	{
		    		public void run()
		    		{
		    			// Example: if three locations are cached and Glob.locpos is 1, the second
		    			// location opens; if the fetch has not finished, the list is still empty
		    			// and nothing happens.
		    			List<Location> locations = locationService.getCachedLocations();
		    			if (locations != null && Glob.locpos < locations.size())
		    			{
		    				doOnLocationCellClick(Glob.locpos);
		    			}
		    		}
		    	});
		    }
		}, 1000);
	}
	
	private void initServices()
	{
		locationService = ServiceFactory.getLocationService();
		locationService.addLocationListener(this);
		cameraBrowserService = ServiceFactory.getCameraBrowserService();
		cameraBrowserService.addCameraListener(this);
		preferencesService = ServiceFactory.getPreferencesService();
		// The stored MAC is cleared on every build of this screen and set again only after cameras
		// load successfully.
		preferencesService.clearProperty(PreferencesService.LOCATION_MAC);
	}
	
	private void initViews()
	{
		rootLayoutView = getLayoutInflater().inflate(R.layout.locations, null);
		locationListArea = (ViewGroup) rootLayoutView.findViewById(R.id.locationListArea);
	}
	
	private void initListenerManager()
	{
		listenerManager = new LocationListenerManager(this);
	}
	
	
	/**
	 * The progress bar added here is removed in both location callbacks, so every call must be
	 * answered by one of them.
	 */
	public void retrieveLocations(Credentials credentials)
	{
		addProgressBarToLocationListArea();
		locationService.retrieveLocations(credentials);
	}

	public View getRootView()
	{
		return rootLayoutView;
	}
	
	public void receivedLocationsSuccessfully(final List<Location> response)
	{
		// Results arriving after the screen is inactive are dropped without touching views or the
		// cache.
		if(isActive())
		{
			// The cache is set before posting, so the adapter created in initLocationListView sees
			// the new list.
			locationService.setCachedLocations(response);
			defaultHandler.post(new Runnable()
			{
				public void run()
				{
					removeProgressBarFromLocationListArea();
					initLocationListView();
				}
			});
		}
	}
	
	public void receivedLocationsWithError(SoapServiceResponse response)
	{
		if(isActive())
		{
			// The message view is built here, but it is attached only in the posted runnable.
			final TextView messageView = createCentralizedMessageView(R.string.location_retrieval_error);
			defaultHandler.post(new Runnable()
			{
				public void run()
				{
					removeProgressBarFromLocationListArea();
					locationListArea.addView(messageView);
				}
			});
		}
	}
	
	public void receivedCamerasSuccessfully(Location locationsWithCameras)
	{
		// A canceled dialog makes this result be ignored once; the flag is then reset so the next
		// result is processed. Example: the user cancels, cameras arrive, nothing opens, and the
		// flag returns to false.
		if(isActive() && !progressDialogHasBeenCanceled)
		{
			List<Camera> cameras = locationsWithCameras.getCameras();
			for (Camera camera : cameras) 
			{
				ServiceFactory.getBandwidthBalancingService().initCameraForBandwidthBalancing(camera);
			}
			
			preferencesService.setLocationMac(locationsWithCameras.getMac());
			
			startCameraBrowserActivity();
			// The dialog is dismissed and the activity finished after the browser is started, so
			// the user is not returned to this list.
			defaultHandler.sendDismissProgressDialogMsg();
			activity.finish();
		}
		else
		{
			progressDialogHasBeenCanceled = false;
		}
	}
	
	
	
	public void receivedCamerasWithError(SoapServiceResponse response)
	{
		// Uses the same one-shot cancel handling as receivedCamerasSuccessfully.
		if(isActive() && !progressDialogHasBeenCanceled)
		{
			defaultHandler.sendDismissProgressDialogMsg();
			defaultHandler.sendShowOkAlertMsg(R.string.camera_retrieval_error_title, R.string.camera_retrieval_error);
		}
		else
		{
			progressDialogHasBeenCanceled = false;
		}
	}
	
	
	
	private TextView createCentralizedMessageView(int errorResourceId)
	{
		TextView messageView = new TextView(activity);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The rule only takes effect if the parent is a RelativeLayout.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		messageView.setLayoutParams(layoutParams);
		messageView.setTextColor(Color.BLACK);
		messageView.setText(errorResourceId);
		messageView.setTypeface(Typeface.DEFAULT_BOLD);
		messageView.setGravity(Gravity.CENTER);
		// Tapping the message retries the location retrieval
		messageView.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				// Clears the message so the new progress bar is the only child.
				locationListArea.removeAllViews();
				retrieveLocations(locationService.getCredentials());
			}
		});

		
		return messageView;
	}
	
	
	private void addProgressBarToLocationListArea()
	{
		View centralizedProgressBar = createDefaultCentralizedProgressBar();
		locationListArea.addView(centralizedProgressBar);
	}
	
	private void removeProgressBarFromLocationListArea()
	{
		// Found by R.id.progressBarArea, so the bar from createDefaultCentralizedProgressBar must
		// carry that id to be removed.
		View progressBarArea = locationListArea.findViewById(R.id.progressBarArea);
		locationListArea.removeView(progressBarArea);
	}
	
	private void initLocationListView()
	{
		ListView locationListView = (ListView)rootLayoutView.findViewById(R.id.list_view);
		// A new adapter is set on each successful fetch, which replaces the previous one.
		locationListView.setAdapter(new LocationListViewAdapter(this));
		locationListView.setOnItemClickListener(listenerManager.getLocationCellClickListener());
	}
	
	public void doOnLocationCellClick(int position)
	{
		// The dialog is shown first so that canceling it can suppress the camera callbacks.
		showCancelableProgressDialog(R.string.please_wait, R.string.retrieving_cameras);
		Location selectedLocation = locationService.getCachedLocations().get(position);
		// loadCameras takes no argument, so the selection is stored before it is called.
		locationService.setSelectedLocation(selectedLocation);
		cameraBrowserService.loadCameras();
	}
	
	public void startCameraBrowserActivity()
	{
		Intent intent = new Intent(activity, CameraBrowserActivity.class);
		// CLEAR_TOP removes activities above an existing camera browser instance in the task
		// rather than stacking a new one on top.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	public void startAuthenticationActivity()
	{
		Intent intent = new Intent(activity, AuthenticationActivity.class);
		activity.startActivity(intent);
		// Finishing removes this screen from the back stack.
		activity.finish();
	}
	
	
	/**
	 * Inflates and tags a holder only for new cells; recycled cells reuse the tagged holder.
	 */
	public View getUpdatedLocationCellContent(int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null) 
		{
			convertView = getLayoutInflater().inflate(R.layout.location_cell, parent, false);
		    LocationListViewCellContent newCellContent = new LocationListViewCellContent();
		    newCellContent.textView = (TextView)convertView.findViewById(R.id.text_view);
			convertView.setTag(newCellContent);
		}
		
		// Recycled cells are refreshed for the current position
		LocationListViewCellContent cellContent = (LocationListViewCellContent) convertView.getTag();
		Location location = locationService.getCachedLocations().get(position);
		cellContent.textView.setText(location.getLocationName());
		// Every branch sets the checkmark, because a recycled cell may carry the previous row's
		// state; INVISIBLE keeps the icon's space in the layout.
		if(location.equals(locationService.getSelectedLocation()))
		{
			convertView.findViewById(R.id.checkedImage).setVisibility(View.VISIBLE);
		}
		else
		{
			convertView.findViewById(R.id.checkedImage).setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	public void updateLocationCellBackground(int position, View cell)
	{
		Drawable cellBackground = getBackgroundForCellAtPosition(position);
		cell.setBackgroundDrawable(cellBackground);
	}
	
	/**
	 * Example: with 1 item, row 0 is alone; with 3 items, rows 0, 1 and 2 get top, center and
	 * bottom; with 2 items, rows 0 and 1 get top and bottom.
	 */
	private Drawable getBackgroundForCellAtPosition(int position)
	{
		Resources resources = activity.getResources();
		int locationListSize = locationService.getCachedLocations().size();
		Drawable background;
		if(position == 0)
		{
			if(locationListSize == 1)
			{
				background = resources.getDrawable(R.drawable.location_cell_alone);
			}
			else
			{
				background = resources.getDrawable(R.drawable.location_cell_top);
			}
		}
		else if(position == locationListSize - 1)
		{
			background = resources.getDrawable(R.drawable.location_cell_bottom);
		}
		else
		{
			background = resources.getDrawable(R.drawable.location_cell_center);
		}
		
		return background;
	}
	
	public LocationService getLocationService()
	{
		return locationService;
	}
	
	/**
	 * Row view holder stored as the cell's tag.
	 */
	public static class LocationListViewCellContent
	{
		TextView textView;
	}
	
}
