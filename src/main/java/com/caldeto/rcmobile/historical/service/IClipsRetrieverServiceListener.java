package com.caldeto.rcmobile.historical.service;

import com.caldeto.rcmobile.model.Clip;
import com.caldeto.rcmobile.model.SoapServiceResponse;

import java.util.List;

/**
 * A clips retriever listener contract, which notifies success and failure cases in fetching History.
 *
 */
public interface IClipsRetrieverServiceListener {
	/**
	 * The first batch of clips. A follow-up batch arrives through didReceiveMoreClips instead.
	 */
	public void didReceiveClips(List<Clip> Historys);
	public void didReceiveClipsWithError(SoapServiceResponse errorResponse);
	public void didReceiveMoreClips(List<Clip> clips);
}
