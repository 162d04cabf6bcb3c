/*
 * Callbacks for keep-alive requests on a camera's session: one for success and one for errors with
 * their code and response.
 */
package com.caldeto.rcmobile.camera.service;

import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.model.SoapServiceResponse;

public interface ICameraManagerServiceSessionListener {
	void keepSessionAliveResponseReceivedForCamera(Camera camera);

	void keepSessionAliveErrorReceived(int errorCode, SoapServiceResponse response, Camera camera);
}
