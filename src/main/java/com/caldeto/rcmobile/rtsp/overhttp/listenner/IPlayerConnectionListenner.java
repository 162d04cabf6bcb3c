/*
 * Callbacks reporting a player connection: connected, waiting at a URL, data sent, or failure with
 * an error.
 */
package com.caldeto.rcmobile.rtsp.overhttp.listenner;

public interface IPlayerConnectionListenner {
	public void playerConnectedToServer();
	public void playerWaitingConnectionAtURL(String url);
	public void playerDidSendData(String data);
	public void playerDidFailWithError(String error);
}
