/*
 * A list entry whose isLastItem always returns true.
 */
package com.caldeto.rcmobile.model;

public class GetMoreClipsHistoricalListItem extends HistoricalListItem {

	@Override
	public boolean isLastItem() {
		return true;
	}
	
}
