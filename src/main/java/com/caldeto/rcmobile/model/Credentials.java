package com.caldeto.rcmobile.model;

/**
 * The login of the video service: activation code, phone number and PIN.
 */
public class Credentials {

	private String activationCode;
	private String phoneNumber;
	private String pin;

	public String getActivationCode() {
		return activationCode;
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}
}
