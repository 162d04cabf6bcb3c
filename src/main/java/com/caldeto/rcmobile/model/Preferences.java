package com.caldeto.rcmobile.model;

/**
 * The saved settings: one Credentials instance, the last location's MAC and the camera display mode.
 */
public class Preferences {

	private final Credentials credentials = new Credentials();
	private String locationMac;
	private String cameraDisplayMode;

	public Credentials getCredentials() {
		return credentials;
	}

	public String getLocationMac() {
		return locationMac;
	}

	public void setLocationMac(String locationMac) {
		this.locationMac = locationMac;
	}

	public String getCameraDisplayMode() {
		return cameraDisplayMode;
	}

	public void setCameraDisplayMode(String cameraDisplayMode) {
		this.cameraDisplayMode = cameraDisplayMode;
	}
}
