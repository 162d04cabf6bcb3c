/*
 * Callbacks for camera control features such as the LED, movement, home and presets. Each one
 * names the camera, and a single error callback is keyed by the active feature.
 */
package com.caldeto.rcmobile.camera.service;

import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.model.SoapServiceResponse;

public interface ICameraManagerServiceSpecialFeaturesListener {
	void changeLedStateResponseReceivedForCamera(Camera camera);

	void retrieveLedStateResponseReceivedForCamera(Camera camera);

	void startConstantMovementResponseReceivedForCamera(Camera camera);

	void moveToDirectionResponseReceivedForCamera(Camera camera);

	void moveToNewCenterResponseReceivedForCamera(Camera camera);

	void moveCameraToHomeResponseReceivedForCamera(Camera camera);

	void moveCameraToPresetResponseReceivedForCamera(Camera camera, int activeFeatureIndex);

	void savePresetRequestReceivedForCamera(Camera camera, int presetIndex);

	void specialFeaturesErrorReceived(int activeFeatureKey, SoapServiceResponse response, Camera camera);
}
