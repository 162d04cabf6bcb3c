/*
 * Plain holder for one set of streaming settings: mode selector, quality, frames per second, size,
 * bit rate and quality type. Each is an int that stays 0 until set, and the setters store values
 * as given with no range checks.
 */
package com.caldeto.rcmobile.bandwidthbalance;

public class MediaQuality {

	private int modeSelector;
	private int streamingQuality;
	private int streamingFramesPerSecond;
	private int streamingSize;
	private int streamingBitRate;
	private int streamingQualityType;

	public void setModeSelector(int modeSelector) {
		this.modeSelector = modeSelector;
	}
	public int getModeSelector() {
		return modeSelector;
	}

	public void setStreamingQuality(int streamingQuality) {
		this.streamingQuality = streamingQuality;
	}
	public int getStreamingQuality() {
		return streamingQuality;
	}

	public void setStreamingFramesPerSecond(int streamingFramesPerSecond) {
		this.streamingFramesPerSecond = streamingFramesPerSecond;
	}
	public int getStreamingFramesPerSecond() {
		return streamingFramesPerSecond;
	}

	public void setStreamingSize(int streamingSize) {
		this.streamingSize = streamingSize;
	}
	public int getStreamingSize() {
		return streamingSize;
	}

	public void setStreamingBitRate(int streamingBitRate) {
		this.streamingBitRate = streamingBitRate;
	}
	public int getStreamingBitRate() {
		return streamingBitRate;
	}

	public void setStreamingQualityType(int streamingQualityType) {
		this.streamingQualityType = streamingQualityType;
	}
	public int getStreamingQualityType() {
		return streamingQualityType;
	}

}
