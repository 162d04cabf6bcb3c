/*
 * Loads a clip as one MPEG video taken from the clip's first request. The video is saved to
 * external storage under that request's cache file name and found there again later.
 */
package com.caldeto.rcmobile.historical.service;

import com.caldeto.rcmobile.model.Clip;
import com.caldeto.rcmobile.model.ClipRequest;
import com.caldeto.rcmobile.model.HistoricalPlayerMedia;
import com.caldeto.rcmobile.model.MpegHistoricalPlayerMedia;

public class MpegHistoricalPlayerLoadingService extends HistoricalPlayerLoadingService {

	@Override
	protected HistoricalPlayerMedia downloadMedia(Clip clip) {
		// Only the first request is used, so the clip must have at least one.
		ClipRequest clipRequest = clip.getClipRequests().get(0);
		byte[] downloadMediaBytes = downloadMediaBytes(clipRequest.getClipFileURL(), application);
		MpegHistoricalPlayerMedia mpegMedia = new MpegHistoricalPlayerMedia(clip, downloadMediaBytes);
		String cacheFileName = getCacheFileName(clip, clipRequest);
		mpegMedia.setFileName(cacheFileName);
		return mpegMedia;
	}

	@Override
	protected boolean saveMediaIntoStorage(HistoricalPlayerMedia media) {
		MpegHistoricalPlayerMedia mpegMedia = (MpegHistoricalPlayerMedia)media;
		boolean savedSuccessfully = storageUtils.saveFileIntoExternalStorage(mpegMedia.getFileName(), mpegMedia.getVideoBytes());
		return savedSuccessfully;
		
	}

	@Override
	protected HistoricalPlayerMedia getMediaFromStorage(Clip clip) {
		return getMediaFromExternalStorage(clip);
	}
	
	/**
	 * A stored clip yields media that carries only its file name and null bytes, so playback reads
	 * the file by name. Returns null when the file is absent.
	 */
	protected HistoricalPlayerMedia getMediaFromExternalStorage(Clip clip) {
		ClipRequest clipRequest = clip.getClipRequests().get(0);
		String cacheFileName = getCacheFileName(clip, clipRequest);
		MpegHistoricalPlayerMedia media = null;
		
		boolean fileExists = storageUtils.fileExistsInExternalStorage(cacheFileName);
		if (fileExists) {
			media = new MpegHistoricalPlayerMedia(clip, null);
			media.setFileName(cacheFileName);
		}
		
		return media;
	}

}
