/*
 * Takes its name (camera name, " - ", timestamp) and its last-item status from the wrapped Clip,
 * which must be set first.
 */
package com.caldeto.rcmobile.model;

public class ClipHistoricalListItem extends HistoricalListItem {

	private Clip clip;
	
	@Override
	public String getName() {
		return clip.getCameraName() + " - " + getClip().getTimestamp();
	}
	
	@Override
	public boolean isLastItem() {
		return clip.isLastClip();
	}
	
	public Clip getClip() {
		return clip;
	}
	
	public void setClip(Clip clip) {
		this.clip = clip;
	}
	
	
}
