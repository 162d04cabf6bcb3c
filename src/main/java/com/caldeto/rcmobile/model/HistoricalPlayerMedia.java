/*
 * Abstract base that keeps the Clip given at construction and offers no setter.
 */
package com.caldeto.rcmobile.model;

public abstract class HistoricalPlayerMedia {

	private Clip clip;
	
	public HistoricalPlayerMedia(Clip clip) {
		this.clip = clip;
	}
	
	public Clip getClip() {
		return clip;
	}
	
}
