/*
 * Loads the media for one clip at a time, reading it from storage if it was saved before and
 * otherwise requesting and downloading it. Callers set the Application and the current clip, then
 * call loadClip. On a cache miss, ClipsRequestorService is asked for the clip's requests, and
 * requested() then downloads, saves, caches and reports the media to every listener. Subclasses
 * supply how media is downloaded, saved and read back, and can use getCacheFileName and
 * downloadMediaBytes for this. The in-memory list records which clips were saved during this
 * object's life; if a saved clip can no longer be read, it is downloaded again.
 */
package com.caldeto.rcmobile.historical.service;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.caldeto.rcmobile.location.service.LocationService;
import com.caldeto.rcmobile.model.Clip;
import com.caldeto.rcmobile.model.ClipRequest;
import com.caldeto.rcmobile.model.Credentials;
import com.caldeto.rcmobile.model.HistoricalPlayerMedia;
import com.caldeto.rcmobile.model.SoapServiceResponse;
import com.caldeto.rcmobile.service.base.ServiceFactory;
import com.caldeto.rcmobile.utils.AssertUtils;
import com.caldeto.rcmobile.utils.StorageUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

public abstract class HistoricalPlayerLoadingService implements IClipsRequestorServiceListener {

	public static final String CLIP_FILENAME_PREFIX = "caldeto-clip";

	protected Clip currentLoadingClip;

	protected ClipsRequestorService clipsRequestorService;

	protected StorageUtils storageUtils;
	protected LocationService locationService;

	protected Application application;

	/**
	 * Lookups use Clip.equals, so a different Clip instance that is equal to a stored one counts
	 * as cached.
	 */
	protected List<Clip> downloadedClipsCache;

	protected List<IHistoricalPlayerLoadingServiceListener> listeners;

	public HistoricalPlayerLoadingService() {
		this.clipsRequestorService = new ClipsRequestorService();
		this.clipsRequestorService.addClipsRequestorListener(this);
		this.downloadedClipsCache = new ArrayList<Clip>();
		this.locationService = ServiceFactory.getLocationService();
		this.listeners = new ArrayList<IHistoricalPlayerLoadingServiceListener>();
	}

	public void loadClip() {
		if (isClipAlreadyInCache()) {
			// The clip is taken from the cache so that the stored instance, which may differ from
			// the current clip object, is passed to storage.
			int clipIndex = downloadedClipsCache.indexOf(getCurrentLoadingClip());
			Clip clip = downloadedClipsCache.get(clipIndex);
			Log.i("CaldeTo", String
					.format("Historical clip '%s' already in cache. No need to download.", clip.getClipFileID()));
			HistoricalPlayerMedia bytes = getMediaFromStorage(clip);
			if (bytes != null) {
				notifyMediaLoaded(bytes);
			} else {
				requestClipForDownload();
			}
		} else {
			requestClipForDownload();
		}
	}

	private void requestClipForDownload() {
		// setApplication must be called before any download is requested, since fileList below
		// needs the application.
		AssertUtils.assertNotEmpty("context", application);
		String[] fileList = application.fileList();
		Log.d("CaldeTo", "Files currently saved in the internal storage:");
		for (String file : fileList) {
			Log.d("CaldeTo", file);
		}
		Credentials credentials = locationService.getCredentials();
		// The answer comes back later through requested or requestedWithError, not as a return
		// value.
		clipsRequestorService.requestClip(credentials, currentLoadingClip);
	}

	private boolean isClipAlreadyInCache() {
		return downloadedClipsCache.contains(currentLoadingClip);
	}

	protected String getCacheFileName(Clip clip, ClipRequest request) {
		// Example: clip ID "abc", index 2, MPEG clip gives "caldeto-clip-abc-2.mp4". A non-MPEG
		// clip gets "jpg" instead.
		String cacheFileNameTemplate = "%s-%s-%d.%s";
		String clipFileId = clip.getClipFileID();
		int fileIndex = request.getClipFileIndex();
		String fileMediaExtension = clip.isMpegType() ? "mp4" : "jpg";
		String filename = String.format(cacheFileNameTemplate, CLIP_FILENAME_PREFIX, clipFileId, fileIndex,
				fileMediaExtension);
		return filename;
	}

	protected byte[] downloadMediaBytes(String urlText, Context context) {
		InputStream inputStream = null;
		byte[] bytes = null;
		try {
			URL url = new URL(urlText);
			// The cast relies on the URL's content handler returning a stream; any other type
			// throws into the catch, and null is returned.
			inputStream = (InputStream) url.getContent();
			bytes = IOUtils.toByteArray(inputStream);
			Log.i("CaldeTo", String.format("Historical Player - Downloaded bytes from url '%s'.", urlText));
		} catch (Exception e) {
			Log.e("CaldeTo", String.format("Could not retrieve bytes from url '%s'. Cause: %s", urlText,
					e.getMessage()));
			bytes = null;
		} finally {
			// The stream is closed in every case, including when opening the URL failed and the
			// stream is still null.
			IOUtils.closeQuietly(inputStream);
		}
		return bytes;
	}

	public void addClipToCache(Clip clip) {
		// A duplicate (equal) clip is ignored, so each clip appears at most once.
		if (!downloadedClipsCache.contains(clip)) {
			downloadedClipsCache.add(clip);
		}
	}

	public void setApplication(Application application) {
		this.application = application;
		// Storage helpers are created from the same application, so this one call sets up both
		// fields.
		this.storageUtils = new StorageUtils(application);
	}

	public void setCurrentLoadingClip(Clip currentLoadingClip) {
		this.currentLoadingClip = currentLoadingClip;
	}

	public Clip getCurrentLoadingClip() {
		return currentLoadingClip;
	}

	public void addHistoricalPlayerLoadingServiceListener(IHistoricalPlayerLoadingServiceListener listener) {
		listeners.add(listener);
	}

	public void removeHistoricalPlayerLoadingServiceListener(IHistoricalPlayerLoadingServiceListener listener) {
		listeners.remove(listener);
	}

	private void notifyMediaLoaded(HistoricalPlayerMedia media) {
		for (IHistoricalPlayerLoadingServiceListener listener : listeners) {
			listener.mediaLoaded(media);
		}
	}

	private void notifyErrorLoadingMedia() {
		for (IHistoricalPlayerLoadingServiceListener listener : listeners) {
			listener.errorLoadingMedia();
		}
	}
	
	// IClipsRequestorServiceListener methods
	
	@Override
	public void requested(Clip clip) {
		// A response for any other clip, such as one requested before the current clip changed, is
		// dropped without notifying listeners.
		if (clip.equals(currentLoadingClip)) {
			HistoricalPlayerMedia media = downloadMedia(clip);
			if (media == null) {
				notifyErrorLoadingMedia();
				return;
			}
			// The clip is added to the cache only after both the download and the save succeed, so
			// every cached entry has been saved at least once.
			boolean success = saveMediaIntoStorage(media);
			if (!success) {
				notifyErrorLoadingMedia();
				return;
			}
			addClipToCache(clip);
			notifyMediaLoaded(media);
		}
	}

	@Override
	public void requestedWithError(SoapServiceResponse response) {
		// Listeners get no detail about the failure; the response object is not passed on.
		notifyErrorLoadingMedia();
	}

	// subclass responsibility

	protected abstract HistoricalPlayerMedia downloadMedia(Clip clip);

	protected abstract boolean saveMediaIntoStorage(HistoricalPlayerMedia media);

	protected abstract HistoricalPlayerMedia getMediaFromStorage(Clip clip);

}
