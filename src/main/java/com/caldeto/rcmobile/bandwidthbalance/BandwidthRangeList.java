/*
 * Collects BandwidthRange objects from a flat stream of integers, three per range.
 */
package com.caldeto.rcmobile.bandwidthbalance;

import java.util.ArrayList;

public class BandwidthRangeList {
	
	ArrayList<BandwidthRange> list = new ArrayList<BandwidthRange>();
	BandwidthRange currentRange = new BandwidthRange();

	public void setNextInteger(int value) {
		// When the current range reports itself complete, it is stored and a fresh range takes the
		// next integers; a trailing partial range is never added.
		boolean shouldContinue = currentRange.addNextInteger(value);
		if (!shouldContinue) {
			list.add(currentRange);
			System.out.println("added a list in a rangeList");
			currentRange = new BandwidthRange();
		}
	}

	public ArrayList<BandwidthRange> getList() {
		return list;
	}
}
