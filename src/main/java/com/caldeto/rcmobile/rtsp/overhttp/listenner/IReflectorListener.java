/*
 * Callbacks reporting a ready URL or a failure with an error message.
 */
package com.caldeto.rcmobile.rtsp.overhttp.listenner;

public interface IReflectorListener {
	public void reflectorIsReadyAtUrl(String url);
	public void reflectorDidFailWithError(String error);
}
