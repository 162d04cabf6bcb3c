/*
 * Base list entry holding a name and a last-item flag; subclasses may override either getter to
 * take the value from elsewhere.
 */
package com.caldeto.rcmobile.model;

public abstract class HistoricalListItem {
	
	private boolean isLastClip;
	private String name;

	public boolean isLastItem() {
		return isLastClip;
	}
	
	public void setLastClip(boolean isLastClip) {
		this.isLastClip = isLastClip;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
}
