/*
 * Loads a clip as a sequence of JPEG frames, one per clip request. Each frame is downloaded,
 * written to internal storage under a per-request cache name, and read back later. The frames
 * travel in a JpegSequenceHistoricalPlayerMedia keyed by those names, so the save and delete steps
 * work from the same names that the download and read steps produced.
 */
package com.caldeto.rcmobile.historical.service;

import com.caldeto.rcmobile.model.Clip;
import com.caldeto.rcmobile.model.ClipRequest;
import com.caldeto.rcmobile.model.HistoricalPlayerMedia;
import com.caldeto.rcmobile.model.JpegSequenceHistoricalPlayerMedia;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class JpegSequenceHistoricalPlayerLoadingService extends HistoricalPlayerLoadingService {

	@Override
	protected HistoricalPlayerMedia downloadMedia(Clip clip) {
		JpegSequenceHistoricalPlayerMedia media = new JpegSequenceHistoricalPlayerMedia(clip);
		List<ClipRequest> clipRequests = clip.getClipRequests();
		// Frames are fetched one after another in request order, and a clip with no requests
		// yields empty media.
		for (ClipRequest clipRequest : clipRequests) {
			String cacheFileName = getCacheFileName(clip, clipRequest);
			byte[] downloadMediaBytes = downloadMediaBytes(clipRequest.getClipFileURL(), application);
			media.addImage(cacheFileName, downloadMediaBytes);
		}
		return media;
	}

	@Override
	protected boolean saveMediaIntoStorage(HistoricalPlayerMedia media) {
		// Starts false, so media with no images reports failure, and after the loop it holds the
		// result of the last write.
		boolean savedSuccessfully=false;
		JpegSequenceHistoricalPlayerMedia jpegMedia = (JpegSequenceHistoricalPlayerMedia)media;
		Set<Map.Entry<String, byte[]>> entrySet = jpegMedia.getImagesByFileName().entrySet();
		for (Map.Entry<String, byte[]> imageByFileNameEntry : entrySet) {
			String fileName = imageByFileNameEntry.getKey();
			byte[] bytes = imageByFileNameEntry.getValue();
			savedSuccessfully = storageUtils.saveFileIntoInternalStorage(fileName,bytes);
			if (!savedSuccessfully) {
				break;
			}
		}
		
		// When a write fails, every file named in the media is deleted, including frames already
		// written, so no partial sequence stays cached.
		if (!savedSuccessfully) {
			deleteSpecificMediaFromInternalStorage(media);
		}
		
		return savedSuccessfully;
	}
	
	protected void deleteSpecificMediaFromInternalStorage(HistoricalPlayerMedia media) {
		JpegSequenceHistoricalPlayerMedia jpegMedia = (JpegSequenceHistoricalPlayerMedia)media;
		Set<Map.Entry<String, byte[]>> entrySet = jpegMedia.getImagesByFileName().entrySet();
		for (Map.Entry<String, byte[]> imageByFileName : entrySet) {
			String fileName = imageByFileName.getKey();
			storageUtils.deleteFileFromInternalStorage(fileName);
		}
	}

	@Override
	protected HistoricalPlayerMedia getMediaFromStorage(Clip clip) {
		return getMediaFromInternalStorage(clip);
	}
	
	protected HistoricalPlayerMedia getMediaFromInternalStorage(Clip clip) {
		List<ClipRequest> clipRequests = clip.getClipRequests();
		JpegSequenceHistoricalPlayerMedia media = new JpegSequenceHistoricalPlayerMedia(clip);
		for (ClipRequest clipRequest : clipRequests) {
			String cacheFileName = getCacheFileName(clip, clipRequest);
			byte[] bytes = storageUtils.getBytesFromInternalStorage(cacheFileName);
			// All or nothing: one missing frame discards the whole sequence and returns null.
			if (bytes == null) {
				media = null;
				break;
			}
			media.addImage(cacheFileName, bytes);
		}
		
		return media;
	}

}
