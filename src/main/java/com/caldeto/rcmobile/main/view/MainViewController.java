package com.caldeto.rcmobile.main.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.caldeto.rcmobile.authentication.view.AuthenticationActivity;
import com.caldeto.rcmobile.camera.service.CameraBrowserService;
import com.caldeto.rcmobile.camera.service.ICameraRetrieverServiceListener;
import com.caldeto.rcmobile.camera.view.CameraBrowserActivity;
import com.caldeto.rcmobile.location.service.ILocationRetrieverServiceListener;
import com.caldeto.rcmobile.location.service.LocationService;
import com.caldeto.rcmobile.location.view.LocationActivity;
import com.caldeto.rcmobile.main.service.PreferencesService;
import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.model.Credentials;
import com.caldeto.rcmobile.model.Location;
import com.caldeto.rcmobile.model.SoapServiceResponse;
import com.caldeto.rcmobile.service.base.ServiceFactory;
import com.caldeto.rcmobile.utils.StorageUtils;
import com.caldeto.rcmobile.view.base.ViewController;

import java.util.List;

/**
 * Splash controller. It loads saved preferences, then opens authentication, location or camera
 * browser depending on what is saved and what the server returns.
 */
public class MainViewController extends ViewController implements ILocationRetrieverServiceListener, ICameraRetrieverServiceListener {
	
	private static String CALDETO_PREFERENCES_FILENAME = "CaldeToPreferences";
	/**
	 * Milliseconds that loadCorrectData waits after loadContents, so the splash shows for at least
	 * half a second.
	 */
	private final int SPLASH_DISPLAY_MIN_LENGHT = 500;

    private PreferencesService preferencesService;

    private LocationService locationService;
    private CameraBrowserService cameraBrowserService;
    
    private StorageUtils storageUtils;
	
    public MainViewController(Activity activity) {
		super(activity);
		initServices();
		storageUtils = new StorageUtils(getActivity().getApplication()); 
	}

	@Override
	public View getRootView() {
		return null; //No views to be displayed in this controller.
	}
	
	private void initServices() {
		// Preferences must be loaded here, before loadCorrectData reads the saved credentials and
		// location MAC.
		initSharedPreferencesService();
		initBandwidthBalancingService();
		
		locationService = ServiceFactory.getLocationService();
		locationService.addLocationListener(this);
		
		cameraBrowserService = ServiceFactory.getCameraBrowserService();
		cameraBrowserService.addCameraListener(this);
	}
	
	private void initBandwidthBalancingService(){
		ServiceFactory.getBandwidthBalancingService(); 
	}
	
	private void initSharedPreferencesService() {
		// Every launch reads this file name, so renaming it leaves earlier saved credentials
		// unread.
		SharedPreferences sharedPreferences = activity.getSharedPreferences(CALDETO_PREFERENCES_FILENAME, MainActivity.MODE_PRIVATE);
		preferencesService = ServiceFactory.getPreferencesService();
		preferencesService.setSharedPreferences(sharedPreferences);
		preferencesService.loadSavedCredentials();
		preferencesService.loadSavedLocationAndCameraConfigs();
	}
		
	public void loadContents() {
		// Delete clip files that may have stayed in storage location (e.g.: App Crashes)
		storageUtils.deleteAllClipFilesFromInternalStorage();
		storageUtils.deleteAllClipFilesFromExternalStorage();
		
		getDefaultHandler().postDelayed(new Runnable() { 
			
			@Override
			public void run() {
				loadCorrectData();
			}
		}, SPLASH_DISPLAY_MIN_LENGHT);
	}
	
	/**
	 * It checks if there is a saved credentials pin or not, in order to load correct data
	 * If there is a saved credentials pin, we use it to try to retrieve locations.
	 * If pin is not there, we start the authentication activity
	 */
	private void loadCorrectData() {
		Credentials credentials = preferencesService.getPreferences().getCredentials();
		// Credentials reach the location service even when incomplete. Only a complete set
		// triggers a location request.
		locationService.setCredentials(credentials);
		
		if (preferencesService.hasSavedCredentialsPin()){
			locationService.retrieveLocations(credentials);
		} else {
			startAuthenticationActivity();
		}
	}

	private void startAuthenticationActivity() {
		Intent intent = new Intent(activity, AuthenticationActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing instance of the target
		// instead of stacking a duplicate.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	public void startLocationActivity() {
		Intent intent = new Intent(activity, LocationActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}	
	
	public void startCameraBrowserActivity() {
		Intent intent = new Intent(activity, CameraBrowserActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}
	
	///////////////////////////////////////////////
	/////// ILocationRetrieverServiceListener
	///////////////////////////////////////////////	

	@Override
	public void receivedLocationsSuccessfully(List<Location> listOfLocations) {
		// Callbacks can arrive after the controller is no longer active, and they are ignored
		// then.
		if (isActive()) {
			locationService.setCachedLocations(listOfLocations);

			String savedLocationMac = preferencesService.getPreferences().getLocationMac();
			// A saved MAC selects the matching location and loads its cameras directly. Without
			// one, the user picks a location.
			if (savedLocationMac != null) {
				//Location is saved, retrieve cameras.
				boolean foundSavedLocation = false;
				for (Location location : listOfLocations) {
					// The first location whose MAC matches wins.
					if (location.getMac().equals(savedLocationMac)) {
						locationService.setSelectedLocation(location);
						cameraBrowserService.loadCameras();
						foundSavedLocation = true;
						break;
					}
				}
				// A saved location that the account no longer has lets the user pick one.
				if (!foundSavedLocation) {
					startLocationActivity();
				}
			} else {
				startLocationActivity();
			}
		}
	}

	@Override
	public void receivedLocationsWithError(SoapServiceResponse response) {
		if (isActive()) {
			//Credentials saved are wrong, so start authentication activity
			startAuthenticationActivity();
		}
	}


	///////////////////////////////////////////////
	/////// ICameraRetrieverServiceListener
	///////////////////////////////////////////////

	@Override
	public void receivedCamerasSuccessfully(Location location) {
		if (isActive()) {
			List<Camera> listOfCameras = location.getCameras();
			
			// Every camera is registered for bandwidth balancing before the browser opens.
			for (Camera camera : listOfCameras){
				ServiceFactory.getBandwidthBalancingService().initCameraForBandwidthBalancing(camera); 
			}
			
			//Already got the cameras of the location. Start Activity.
			startCameraBrowserActivity();
		}
	}

	@Override
	public void receivedCamerasWithError(SoapServiceResponse response) {
		if (isActive()) {
			//Let the user pick a location
			startLocationActivity();
		}
	}
	
	public void doOnAppClosing() {
		Log.i("CaldeTo", "Executing method doOnAppClosing() in MainViewController");
		// Delete clip files that may have stayed in storage location (e.g.: App Crashes)
		storageUtils.deleteAllClipFilesFromInternalStorage();
		storageUtils.deleteAllClipFilesFromExternalStorage();
		
		// Services are released last, after clip files are removed.
		ServiceFactory.release();
	}
}
