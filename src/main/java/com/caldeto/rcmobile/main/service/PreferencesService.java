/*
 * Keeps the app's saved credentials and location and camera settings in two places: a
 * SharedPreferences store and an in-memory Preferences object. setSharedPreferences must be called
 * before any load or set, because each of those reads or writes the store. The load methods copy
 * stored strings into the in-memory object, using null for keys never saved. Each setter commits
 * the value to the store before updating the in-memory copy, so the two stay in step.
 */
package com.caldeto.rcmobile.main.service;

import android.content.SharedPreferences;

import com.caldeto.rcmobile.model.Credentials;
import com.caldeto.rcmobile.model.Preferences;
import com.caldeto.rcmobile.utils.AssertUtils;

public class PreferencesService {

	/**
	 * These are the keys used in the SharedPreferences store; if one is renamed, the load methods
	 * no longer find values saved under the old key.
	 */
	public static final String ACTIVATION_CODE = "activationCode";
	public static final String PIN = "pin";
	public static final String PHONE_NUMBER = "phoneNumber";
	public static final String LOCATION_MAC = "locationMac";
	public static final String CAMERA_DISPLAY_MODE = "cameraDisplayMode";
	
	private Preferences preferences;
	
	private SharedPreferences sharedPreferences;

	public PreferencesService() { 
		preferences = new Preferences();
	}
	
	public void loadSavedCredentials() {
		AssertUtils.assertNotEmpty("sharedPreferences", sharedPreferences);
		Credentials credentials = preferences.getCredentials();
		credentials.setActivationCode(sharedPreferences.getString(ACTIVATION_CODE, null));
		credentials.setPhoneNumber(sharedPreferences.getString(PHONE_NUMBER, null));
		credentials.setPin(sharedPreferences.getString(PIN, null));
	}	
	
	public void loadSavedLocationAndCameraConfigs() {
		AssertUtils.assertNotEmpty("sharedPreferences", sharedPreferences);
		preferences.setLocationMac(sharedPreferences.getString(LOCATION_MAC, null));
		preferences.setCameraDisplayMode(sharedPreferences.getString(CAMERA_DISPLAY_MODE, null));
	}	
	
	public Preferences getPreferences() {
		return this.preferences;
	}
	
	//Returns true only if activation code, phone number and pin are all saved
	public boolean hasSavedCredentialsPin() {
		// Reads only the in-memory copy, so the result reflects loadSavedCredentials and the
		// setters, not the store itself.
		Credentials credentials = preferences.getCredentials();
		
		boolean activationCodeSaved = credentials.getActivationCode() != null;
		boolean phoneNumberSaved= credentials.getPhoneNumber() != null;
		boolean pinSaved = credentials.getPin() != null;
		
		return activationCodeSaved && phoneNumberSaved && pinSaved;
	}
	
	public void setActivationCode(String activationCode) {
		commitStringProperty(ACTIVATION_CODE, activationCode);
		preferences.getCredentials().setActivationCode(activationCode);
	}
	
	public void setPhoneNumber(String phoneNumber) {
		commitStringProperty(PHONE_NUMBER, phoneNumber);
		preferences.getCredentials().setPhoneNumber(phoneNumber);
	}
	
	public void setPin(String pin) {
		commitStringProperty(PIN, pin);
		preferences.getCredentials().setPin(pin);
	}
	
	public void setLocationMac(String locationMac) {
		commitStringProperty(LOCATION_MAC, locationMac);
		preferences.setLocationMac(locationMac);
	}
	
	public void setCameraDisplayMode(String cameraDisplayMode) {
		commitStringProperty(CAMERA_DISPLAY_MODE, cameraDisplayMode);
		preferences.setCameraDisplayMode(cameraDisplayMode);
	}
	
	/**
	 * commit() writes synchronously, but its boolean result is ignored, so the calling setter
	 * updates the in-memory copy even if the write did not succeed.
	 */
	private void commitStringProperty(String propertyName, String propertyValue) {
		AssertUtils.assertNotEmpty("sharedPreferences", sharedPreferences);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(propertyName, propertyValue);
		edit.commit();
	}
	
	/**
	 * Writes null under the key without the store assertion, and swallows any exception, including
	 * one from a null sharedPreferences. The in-memory Preferences is not touched, so values
	 * already loaded stay until the next load.
	 */
	public void clearProperty(String propertyName) {
		try {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putString(propertyName, null);
			edit.commit();
			
		} catch (Exception e){ }
	}
	
	public void setSharedPreferences(SharedPreferences sharedPreferences) {
		this.sharedPreferences = sharedPreferences;		
	}

}
