/*
 * Gives access to the cameras of the selected location. loadCameras checks that credentials and a
 * selected location exist, then starts an asynchronous fetch whose result goes to the listener
 * passed to addCameraListener. getCameras instead returns whatever cameras the selected location
 * holds at that moment.
 */
package com.caldeto.rcmobile.camera.service;

import com.caldeto.rcmobile.location.service.LocationService;
import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.model.Credentials;
import com.caldeto.rcmobile.model.Location;
import com.caldeto.rcmobile.service.base.ServiceFactory;
import com.caldeto.rcmobile.utils.AssertUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraBrowserService {

	private LocationService locationService;
	private CameraRetrieverService cameraRetrieverService;

	public CameraBrowserService() {
		locationService = ServiceFactory.getLocationService();
		cameraRetrieverService = new CameraRetrieverService();
	}

	public void addCameraListener(ICameraRetrieverServiceListener cameraListener) {
		cameraRetrieverService.addCameraListener(cameraListener);
	}

	public void loadCameras() {
		Location selectedLocation = locationService.getSelectedLocation();

		Credentials credentials = locationService.getCredentials();
		// Both values are checked before any request is sent.
		AssertUtils.assertNotEmpty("locationService.credentials", credentials);
		AssertUtils.assertNotEmpty("locationService.selectedLocation", selectedLocation);

		cameraRetrieverService.loadCamerasUsingCredentials(credentials, selectedLocation);

	}

	public List<Camera> getCameras() {
		// return a synchronous camera List based on location from
		// Location service
		List<Camera> cams = new ArrayList<Camera>();
		Location location = locationService.getSelectedLocation();
		// With no selected location an empty list is returned.
		if (location != null) {
			cams = location.getCameras();
		}
		return cams;
	}
}
