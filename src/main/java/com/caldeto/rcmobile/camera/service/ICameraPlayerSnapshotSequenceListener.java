/*
 * Callback that delivers one snapshot image for a camera.
 */
package com.caldeto.rcmobile.camera.service;

import android.graphics.drawable.Drawable;

import com.caldeto.rcmobile.model.Camera;

public interface ICameraPlayerSnapshotSequenceListener {

	void receivedSnapshot(Camera camera, Drawable drawable);

}
