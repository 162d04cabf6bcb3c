/*
 * Callbacks for the camera player: a recording response, a camera becoming ready, and errors with
 * their code and response.
 */
package com.caldeto.rcmobile.camera.service;

import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.model.SoapServiceResponse;

public interface ICameraManagerServicePlayerListener {
	void recordingMovieResponseReceivedForCamera(Camera camera);

	void cameraReady(Camera camera);

	void errorReceived(int errorCode, SoapServiceResponse response, Camera camera);
}
