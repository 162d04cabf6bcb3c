/*
 * Callbacks reporting that a connection succeeded or failed with an error message.
 */
package com.caldeto.rcmobile.rtsp.overhttp.listenner;

public interface IPostConnectionListenner {
	public void postConnectionConnectedSucessfully();
	public void postConnectionDidFailWithError(String error);
}
