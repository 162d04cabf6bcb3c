/*
 * Callbacks for a connection's success, failure with an error message, and arrival of text or raw
 * bytes.
 */
package com.caldeto.rcmobile.rtsp.overhttp.listenner;

public interface IGetConnectionListenner {
	public void getConnectionConnectedSucessfully();
	public void getConnectionDidFailWithError(String error);
	public void getConnectionDidReceiveData(String data);
	public void getConnectionDidReadRawData(byte[] data);
}
