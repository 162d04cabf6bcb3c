/*
 * Callbacks through which the XML parser delivers each finished threshold or a failure message.
 */
package com.caldeto.rcmobile.bandwidthbalance;

public interface IBandwidthAutoAdjusmentXmlParser {

	void parserDidParseBandwidthThreshold(BandwidthThreshold threshold);

	void parserDidFailWithError(String message);

}
