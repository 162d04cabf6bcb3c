/*
 * Keeps the signed-in credentials, the clip the user picked and the cached history list, and hands
 * clip fetching to one ClipsRetrieverService that it owns. Callers register listeners with
 * addHistoryListener and then call retrieveHistorical. The retrieveHistorical method returns
 * nothing, so the retriever's listeners are the only route shown for results. The history list is
 * kept separately through setCachedHistory.
 */
package com.caldeto.rcmobile.historical.service;

import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.model.Clip;
import com.caldeto.rcmobile.model.ClipHistoricalListItem;
import com.caldeto.rcmobile.model.Credentials;
import com.caldeto.rcmobile.model.GetMoreClipsHistoricalListItem;
import com.caldeto.rcmobile.model.HistoricalListItem;
import com.caldeto.rcmobile.model.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the clip history state and delegates clip retrieval to a ClipsRetrieverService.
 */
public class HistoricalService {
	
	private final ClipsRetrieverService historicalRetrieverService = new ClipsRetrieverService();
	
	private Clip selectedClip;
	private Credentials credentials;
	
	/**
	 * Starts empty, and setCachedHistory stores the caller's list reference rather than copying
	 * its entries.
	 */
	private List<HistoricalListItem> cachedHistory = new ArrayList<HistoricalListItem>();
	
	public void retrieveHistorical(Credentials credentials, Location location, Clip fromClip, Camera filteredCamera) {
		historicalRetrieverService.retrieveClips(credentials, location, fromClip, filteredCamera);
	}
	
	public void setCachedHistory(List<HistoricalListItem> cachedHistory) {
		this.cachedHistory = cachedHistory;
	}
	
	public List<HistoricalListItem> getCachedHistory(){
		return cachedHistory;
	}
	
	public void addHistoryListener(IClipsRetrieverServiceListener HistoryListener) {
		historicalRetrieverService.addClipsRetrieverListener(HistoryListener);
	}
	
	public void setSelectedClip(Clip selectedHistory) {
		this.selectedClip = selectedHistory;
	}
	
	public Clip getSelectedClip() {
		return selectedClip;
	}

	public void setCredentials(Credentials credentials) {
		this.credentials = credentials;
	}
	
	public Credentials getCredentials() {
		return credentials;
	}
	
	/**
	 * Logged in means only that credentials were set to a non-null value, and nothing here checks
	 * them with the server.
	 */
	public boolean isLoggedIn() {
		return credentials != null;
	}
	
	public Clip getLastClip() {
		ClipHistoricalListItem historicalListItem = getLastClipHistoricalListItem();
		return historicalListItem.getClip();
	}
	
	/**
	 * Skips a trailing GetMoreClipsHistoricalListItem. For [clipA, clipB, getMore] the size is 3
	 * and index 1 gives clipB, and for [clipA, clipB] index 1 also gives clipB. The list must hold
	 * a clip item at that slot, or the get or the cast throws.
	 */
	public ClipHistoricalListItem getLastClipHistoricalListItem() {
		int size = cachedHistory.size();
		ClipHistoricalListItem historicalListItem;
		
		if (cachedHistory.get(size - 1) instanceof GetMoreClipsHistoricalListItem) {
			historicalListItem = (ClipHistoricalListItem) cachedHistory.get(size - 2);
		} else {
			historicalListItem = (ClipHistoricalListItem) cachedHistory.get(size - 1);
		}
		
		return historicalListItem;
	}

}
