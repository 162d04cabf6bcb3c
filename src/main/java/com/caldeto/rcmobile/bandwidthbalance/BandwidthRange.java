/*
 * Holds one bandwidth interval and the value that applies within it, filled by three consecutive
 * integers: from, then to, then value.
 */
package com.caldeto.rcmobile.bandwidthbalance;

public class BandwidthRange {
	private Integer fromBandwidth; // min
	private Integer toBandwidth; // max
	private Integer value;
	private int currentIntIndex = 0;

	
	public void printItself() {
		System.out.println("\tfromBandwidth: "+ fromBandwidth);
		System.out.println("\ttoBandwidth: "+ toBandwidth);
		System.out.println("\tvalue: "+ value);
	}
	
	/**
	 * Returns true after the first and second integers and false after the third, which tells
	 * BandwidthRangeList the range is complete; a fourth or later call stores nothing and also
	 * returns false.
	 */
	public boolean addNextInteger(int nextInteger) {
		boolean shouldContinueToTakeParametersOfArrayCouples = false;
		currentIntIndex++;
		switch (currentIntIndex) {
		case 1:
			System.out.println("setting fromBandwidth");
			setFromBandwidth(nextInteger);
			shouldContinueToTakeParametersOfArrayCouples = true;
			break;
		case 2:
			System.out.println("setting toBandwidth");
			setToBandwidth(nextInteger);
			shouldContinueToTakeParametersOfArrayCouples = true;
			break;
		case 3:
			System.out.println("setting value");
			setValue(nextInteger);
			break;
		default:
			break;
		}
		return shouldContinueToTakeParametersOfArrayCouples;
	}

	/**
	 * The lower bound is inclusive and the upper exclusive: with from 100 and to 200, 100 matches
	 * and 200 does not.
	 */
	public boolean isValueInRange(float tmpValue) {
		return (tmpValue >= fromBandwidth && tmpValue < toBandwidth);
	}
	
	public void setValue(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}

	public void setToBandwidth(int toBandwidth) {
		// -1 marks an open end: as the upper bound it becomes Integer.MAX_VALUE, and as the lower
		// bound Integer.MIN_VALUE, so the range is unbounded on that side.
		if (toBandwidth == -1) {
			toBandwidth = Integer.MAX_VALUE;
		}
		this.toBandwidth = toBandwidth;
	}
	public int getToBandwidth() {
		return toBandwidth;
	}
	public void setFromBandwidth(int fromBandwidth) {
		if (fromBandwidth == -1) {
			fromBandwidth = Integer.MIN_VALUE;
		}
		this.fromBandwidth = fromBandwidth;
	}
	public int getFromBandwidth() {
		return fromBandwidth;
	}
}
