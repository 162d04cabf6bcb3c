/*
 * Base for parsed bandwidth rules. It holds the quality and size range lists shared by both kinds,
 * while subclasses decide through setNextList and setNextInteger which field each successive
 * parsed list or integer fills.
 */
package com.caldeto.rcmobile.bandwidthbalance;

import java.util.ArrayList;

public abstract class BandwidthThreshold {

	private ArrayList<BandwidthRange> qualityThreshould;
	private ArrayList<BandwidthRange> sizeThreshould;

	public void setQualityThreshould(ArrayList<BandwidthRange> qualityThreshould) {
		this.qualityThreshould = qualityThreshould;
	}
	public ArrayList<BandwidthRange> getQualityThreshould() {
		return qualityThreshould;
	}

	public void setSizeThreshould(ArrayList<BandwidthRange> sizeThreshould) {
		this.sizeThreshould = sizeThreshould;
	}
	public ArrayList<BandwidthRange> getSizeThreshould() {
		return sizeThreshould;
	}

	public abstract void setNextList(ArrayList<BandwidthRange> rangeList);

	public abstract void setNextInteger(int value);

	/**
	 * Both lists must have been set, since iterating over a null list throws.
	 */
	public void printItself() {
		System.out.println("Quality Ranges");
		for (BandwidthRange range : qualityThreshould) {
			range.printItself();
		}
		System.out.println("size ranges");
		for (BandwidthRange range : sizeThreshould) {
			range.printItself();
		}		
	}
}
