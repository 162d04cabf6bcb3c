package com.caldeto.rcmobile.model;

/**
 * ResultCode and ResultData of a SOAP reply (code 0 is success), and the string resource that tells its error.
 */
public class SoapServiceResponse {

	private final int resultCode;
	private final String resultData;
	private int messageId;

	public SoapServiceResponse(int resultCode, String resultData) {
		this.resultCode = resultCode;
		this.resultData = resultData;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultData() {
		return resultData;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
}
