/*
 * Callback contract for clip requests, with one method for a returned clip and one for an error
 * response.
 */
package com.caldeto.rcmobile.historical.service;

import com.caldeto.rcmobile.model.Clip;
import com.caldeto.rcmobile.model.SoapServiceResponse;

public interface IClipsRequestorServiceListener {

	void requested(Clip clip);
	void requestedWithError(SoapServiceResponse response);
}
