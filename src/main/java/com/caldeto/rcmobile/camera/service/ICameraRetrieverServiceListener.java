/*
 * Callbacks for camera list loading: the location with its cameras on success, or the service
 * response on error.
 */
package com.caldeto.rcmobile.camera.service;

import com.caldeto.rcmobile.model.Location;
import com.caldeto.rcmobile.model.SoapServiceResponse;

public interface ICameraRetrieverServiceListener {

	void receivedCamerasSuccessfully(Location cameras);

	void receivedCamerasWithError(SoapServiceResponse response);
}
