/*
 * Callbacks that receive a finished packet buffer, an error message that ends parsing, and a new
 * bandwidth value.
 */
package com.caldeto.rcmobile.rtsp.overhttp.listenner;

import java.nio.ByteBuffer;

public interface ITCPInterleavedParserListener {
	public void packetIsReady(ByteBuffer packet);
	public void parserDidFinishWithError(String error);
	public void measuredNewBandwidth(float bandwidth);
}
