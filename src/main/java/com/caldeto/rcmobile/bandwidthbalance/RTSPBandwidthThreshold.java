/*
 * Threshold for the camera sections, filled by position as the parser delivers data. The first
 * three plain integers become snapshot quality, snapshot size and the RTSP threshold. The five
 * range lists arrive in order as frames per second, quality, size, bit rate and mode. Separate
 * counters track integers and lists, so the two can interleave freely; a fourth integer or a sixth
 * list throws IllegalStateException.
 */
package com.caldeto.rcmobile.bandwidthbalance;

import java.util.ArrayList;

public class RTSPBandwidthThreshold extends BandwidthThreshold {

	private ArrayList<BandwidthRange> fpsThreshould;
	private ArrayList<BandwidthRange> bitrateThreshould;
	private ArrayList<BandwidthRange> modeThreshould;
	private int snapshotQuality;
	private int snapshotSize;
	private int rtspThreshold;
	
	public void setFpsThreshould(ArrayList<BandwidthRange> fpsThreshould) {
		this.fpsThreshould = fpsThreshould;
	}
	public ArrayList<BandwidthRange> getFpsThreshould() {
		return fpsThreshould;
	}

	public void setBitrateThreshould(ArrayList<BandwidthRange> bitrateThreshould) {
		this.bitrateThreshould = bitrateThreshould;
	}
	public ArrayList<BandwidthRange> getBitrateThreshould() {
		return bitrateThreshould;
	}

	public void setModeThreshould(ArrayList<BandwidthRange> modeThreshould) {
		this.modeThreshould = modeThreshould;
	}
	public ArrayList<BandwidthRange> getModeThreshould() {
		return modeThreshould;
	}


	/**
	 * Counts of the integers and lists already received; each starts at 0 and only grows, so an
	 * instance can be filled once.
	 */
	private int currentIntIndex = 0;
	private int currentListIndex = 0;

	@Override
	public void setNextInteger(int value) {
		// Example: the values 80, 640 and 300, in that order, set snapshotQuality 80, snapshotSize
		// 640 and rtspThreshold 300.
		switch (currentIntIndex) {
		case 0:
			setSnapshotQuality(value);
			break;
		case 1:
			setSnapshotSize(value);
			break;
		case 2:
			setRtspThreshold(value);
			break;
		default:
			throw new IllegalStateException("Too many lists added to a threshold. Xml may be wrong.");
		}
		currentIntIndex++;
	}
	private void setRtspThreshold(int rtspThreshold) {
		this.rtspThreshold = rtspThreshold;
	}
	public int getRtspThreshold() {
		return rtspThreshold;
	}
	private void setSnapshotSize(int snapshotSize) {
		this.snapshotSize = snapshotSize;
	}
	public int getSnapshotSize() {
		return snapshotSize;
	}
	private void setSnapshotQuality(int snapshotQuality) {
		this.snapshotQuality = snapshotQuality;
	}
	public int getSnapshotQuality() {
		return snapshotQuality;
	}
	
	
	@Override
	public void setNextList(ArrayList<BandwidthRange> list) {
		// Position, not list name, decides the field, so the XML must list its ranges in this
		// order for each to land correctly.
		switch (currentListIndex) {
		case 0:
			setFpsThreshould(list);
			break;
		case 1:
			setQualityThreshould(list);
			break;
		case 2:
			setSizeThreshould(list);
			break;
		case 3:
			setBitrateThreshould(list);
			break;
		case 4:
			setModeThreshould(list);
			break;
		default:
			throw new IllegalStateException("Too many lists added to a threshold. Xml may be wrong.");
		}
		currentListIndex++;
	}
	
	@Override
	public void printItself() {
		// Prints the base quality and size ranges first, then the fps, bitrate and mode ranges,
		// then the three integers.
		super.printItself();
		
		System.out.println("Quality Ranges");
		for (BandwidthRange range : fpsThreshould) {
			range.printItself();
		}
		
		System.out.println("Quality Ranges");
		for (BandwidthRange range : bitrateThreshould) {
			range.printItself();
		}
		
		System.out.println("Quality Ranges");
		for (BandwidthRange range : modeThreshould) {
			range.printItself();
		}		
		System.out.println("snapshotQuality: "+ snapshotQuality);
		System.out.println("snapshotSize: "+ snapshotSize);
		System.out.println("rtspThreshold: "+ rtspThreshold);
	}
}
