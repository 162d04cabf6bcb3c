/*
 * Threshold for the snapshot section, filled by position. The first integer is the initial quality
 * and the second the initial size. The first range list goes to quality and the second to size. A
 * third integer or a third list throws IllegalStateException.
 */
package com.caldeto.rcmobile.bandwidthbalance;

import java.util.ArrayList;

public class SnapshotBandwidthThreshold extends BandwidthThreshold {

	private int initialQuality;
	private int initialSize;
	/**
	 * The counters are separate, so integers and lists may arrive in any interleaving.
	 */
	private int currentIntIndex = 0;
	private int currentListIndex = 0;

	public void setNextInteger(int value) {
		switch (currentIntIndex) {
		case 0:
			setInitialQuality(value);
			break;
		case 1:
			setInitialSize(value);
			break;
		default:
			throw new IllegalStateException("Too many lists added to a threshold. Xml may be wrong.");
		}
		currentIntIndex++;
	}

	private void setInitialSize(int initialSize) {
		this.initialSize = initialSize;
	}
	public int getInitialSize() {
		return initialSize;
	}

	private void setInitialQuality(int initialQuality) {
		this.initialQuality = initialQuality;
	}
	public int getInitialQuality() {
		return initialQuality;
	}

	public void setNextList(ArrayList<BandwidthRange> rangeList) {
		switch (currentListIndex) {
		case 0:
			setQualityThreshould(rangeList);
			break;
		case 1:
			setSizeThreshould(rangeList);
			break;
		default:
			throw new IllegalStateException("Too many lists added to a threshold. Xml may be wrong.");
		}
		currentListIndex++;
	}
	
	@Override
	public void printItself() {
		super.printItself();

		System.out.println("initialQuality: "+ initialQuality);
		System.out.println("initialSize: "+ initialSize);
	}

}
