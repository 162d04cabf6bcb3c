/*
 * Callbacks for media loading, reporting either a failure with no details or success with the
 * loaded media.
 */
package com.caldeto.rcmobile.historical.service;

import com.caldeto.rcmobile.model.HistoricalPlayerMedia;

public interface IHistoricalPlayerLoadingServiceListener {

	public void errorLoadingMedia();

	public void mediaLoaded(HistoricalPlayerMedia media);

}
