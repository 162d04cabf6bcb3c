/*
 * Records an amount of kilobytes with its creation time, and counts as valid for one minute (60000
 * ms) after creation.
 */
package com.caldeto.rcmobile.bandwidthbalance;

public class BandwidthRegister {

	public static final long oneMinute = 60000;
	private long time;
	public float kBytes;

	public BandwidthRegister(float kB) {
		time = System.currentTimeMillis();
		kBytes = kB;
	}

	public boolean isStillValidRegister() {
		return (time > System.currentTimeMillis() - oneMinute);
	}
}
