/*
 * Single callback that receives the UDP port number used for streaming.
 */
package com.caldeto.rcmobile.rtsp.overhttp.listenner;

public interface IPlayerToPostTranslatorListener {
	public void playerWillListenToStreamingInUdpPort(int port);
}
