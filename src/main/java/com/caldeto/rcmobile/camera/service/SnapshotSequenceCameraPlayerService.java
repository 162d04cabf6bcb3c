/*
 * Fetches camera snapshots over HTTP and passes them to registered listeners on a repeating timer,
 * and also fetches single frames to save in the device gallery. startPlayingSnapshotSequence gives
 * each camera its own Timer. Once a second that timer builds the snapshot address from the
 * camera's MAC, GUID and snapshot quality, downloads a Drawable and hands it to every listener.
 * stopPlayingSnapshotSequence cancels that camera's timer, and only after that can playback of the
 * same camera be started again. The save methods decode a Bitmap, retrying the download when
 * needed, and insert it into MediaStore under a timestamped title.
 */
package com.caldeto.rcmobile.camera.service;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.util.Log;

import com.caldeto.rcmobile.bandwidthbalance.service.BandwidthBalancingService;
import com.caldeto.rcmobile.model.Camera;
import com.caldeto.rcmobile.rcmobile.Glob;
import com.caldeto.rcmobile.service.base.ServiceFactory;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

import org.apache.commons.io.IOUtils;

/**
 * Camera - Snapshot sequence service
 * <ul>
 * <li>Loads a sequence of snapshots
 * <li>Notifies listeners
 * </ul>
 * 
 */
public class SnapshotSequenceCameraPlayerService {

	/**
	 * Period in milliseconds between snapshot ticks; the first tick runs immediately.
	 */
	private static final int PLAYER_SNAPSHOT_RELOADING_INTERVAL = 1000;
	/**
	 * Placeholders in order: camera MAC, size, quality, GUID; getSnapshotUrl fills them in without
	 * URL-encoding.
	 */
	private static final String SNAPSHOT_ADDRESS_URL = "https://video.camera-service.example/img/snapshot.cgi?MAC=%s&size=%d&quality=%d&GUID=%s";
	
	private Camera currentlyPlayingCamera;
	/**
	 * One Timer per camera being played, present from start until stop. Its presence is what stops
	 * a second start from creating a duplicate timer, and only calling threads touch it, never the
	 * timer threads.
	 */
	private Map<Camera, Timer> snapshotTimerMap = new HashMap<Camera, Timer>();
	/**
	 * Timer threads iterate this set while callers may add or remove listeners. Copy-on-write
	 * iteration walks a snapshot, so changes during a notification don't disturb the loop, and
	 * adding the same listener twice has no effect.
	 */
	private Set<ICameraPlayerSnapshotSequenceListener> listeners = new CopyOnWriteArraySet<ICameraPlayerSnapshotSequenceListener>();
	
	private BandwidthBalancingService bandwidthBalancingService = ServiceFactory.getBandwidthBalancingService();

	/**
	 * A single flag for all cameras: stopping any one camera clears it even if other cameras still
	 * have timers.
	 */
	private boolean playing;
	
	public void addSnapshotSequenceListener(ICameraPlayerSnapshotSequenceListener listener) {
		this.listeners.add(listener);
	}
	
	public void removeSnapshotSequenceListener(ICameraPlayerSnapshotSequenceListener listener) {
		this.listeners.remove(listener);
	}
	
	/**
	 * Start playing snapshot sequence
	 * 
	 * @param camera
	 */
	public void startPlayingSnapshotSequence(final Camera camera) {
		this.playing = true;

		// Starting a camera that already has a timer does nothing beyond setting playing.
		Timer timer = snapshotTimerMap.get(camera);
		if (timer == null) {
			timer = new Timer();
			snapshotTimerMap.put(camera, timer);
			// Because the rate is fixed, a fetch that takes longer than 1000 ms makes the timer
			// run the missed ticks back to back to catch up.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					// The camera's go flag gates the fetch: it is cleared while the download runs
					// and restored afterwards, so any tick that finds it false is skipped.
					if (camera.getGo()) {
						camera.setGo(false);

						System.gc();
						requestSnapshot(camera);

						camera.setGo(true);
					}
				}
			}, 0, PLAYER_SNAPSHOT_RELOADING_INTERVAL);
		}
	}

	/**
	 * Stop playing snapshot sequence
	 * @param camera
	 */
	public void stopPlayingSnapshotSequence(Camera camera) {
		this.playing = false;
		
		final Timer timer = snapshotTimerMap.get(camera);
		if (timer != null) {
			// After cancel, a tick already running finishes but no new ticks start; removing the
			// entry lets a later start create a fresh timer.
			timer.cancel();
			snapshotTimerMap.remove(camera);
		}

	}
	
	/*
	 * Request and notify
	 */
	private void requestSnapshot(final Camera camera) {
		// Glob.playstop is checked before and again after the download, so a stop raised while the
		// request was in flight keeps listeners from being notified.
		if (Glob.playstop) {
			return;
		}
		
		Drawable drawable = getSnapshotImage(camera, 3);
		
		if (Glob.playstop) {
			return;
		}
		
		// Listeners run on the timer thread, and drawable is null when the download or decode
		// failed.
		for (ICameraPlayerSnapshotSequenceListener listener : listeners) {
			listener.receivedSnapshot(camera, drawable);
		}
	}
	
	/**
	 * Quality is the camera's setting for the SNAPSHOT connection type; size is passed through
	 * unchanged, as 3 from the player and 2 from getSnapshotBitmap.
	 */
	public String getSnapshotUrl(Camera camera, int size) {
		final int quality = camera.getStreamingQualityForConnectionType(Camera.ConnectionType.SNAPSHOT);
		final String cameraMac = camera.getMac();
		final String cameraGuid = camera.getGuid();
		
		final String url = String.format(
			SNAPSHOT_ADDRESS_URL,
			cameraMac,
			size,
			quality,
			cameraGuid	
		);
		return url;
	}
	
	public Drawable getSnapshotImage(Camera camera, int size) {
		String url = getSnapshotUrl(camera, size);

		InputStream in = null;
		try {
			URL imageUrl = new URL(url);
			URLConnection conn = imageUrl.openConnection();
			conn.setConnectTimeout(2000);
			conn.connect();

			in = (InputStream) conn.getContent();			
			Drawable drawable = Drawable.createFromStream(in, null);
			
			return drawable;
		} 
		catch (Exception e) {
			// Any failure, such as a malformed address or a connect timeout, yields null rather
			// than an exception.
			return null;
		} 
		finally {
	        if (in != null) {
	        	IOUtils.closeQuietly(in);
	        }
	    }
	}
	
	public Bitmap getSnapshotBitmap(Camera camera) {
		String url = getSnapshotUrl(camera, 2);

		InputStream in = null;
		try {
			URL imageUrl = new URL(url);
			URLConnection conn = imageUrl.openConnection();
			conn.setConnectTimeout(6000);
			
			in = conn.getInputStream();
			
			// PatchInputStream makes skip keep going until the requested count is met; for
			// example, skip(1000) on a stream that skips 400 and then 600 returns 1000 instead of
			// 400.
			return BitmapFactory.decodeStream(new PatchInputStream(in));
		} 
		catch (Exception e) {
			Log.i("yow", e.getMessage());
			return null;
		} 
		finally {
	        if (in != null) {
	        	IOUtils.closeQuietly(in);
	        }
	    }
	}

	/*
	 * Load Drawable from byte array.
	 */
	private Drawable loadDrawable(byte[] bytes) {
		Drawable drawable = null;
		InputStream in = null;
		try {
			if (bytes != null) {
				in = new ByteArrayInputStream(bytes);
				drawable = Drawable.createFromStream(in, null);
			}
		}
		catch (Exception e) {
			// ignored; whatever was decoded so far is returned
		}
		finally {
			if (in != null) IOUtils.closeQuietly(in);
		}
		return drawable;
	}
	
	private byte[] loadBytesFromWeb(String address) {
		return loadBytesFromWeb(address, null);
	}
	
	/*
	 * Load byte array from the web.
	 */
	private byte[] loadBytesFromWeb(String address, Camera camera) {
		InputStream is = null;
		try {
			URL url = new URL(address);
			is = (InputStream) url.getContent();
			// Timing starts after the connection is open, so only the body read is measured.
			long start = System.currentTimeMillis();
			byte[] bytes = IOUtils.toByteArray(is);
			if (camera != null) {
				long finish = System.currentTimeMillis();
				// Bandwidth is in bytes per millisecond: 50,000 bytes read in 250 ms gives 200. If
				// start and finish fall in the same millisecond, float division gives Infinity,
				// and that value is registered as is.
				float bandwidth = ((float)bytes.length / (float)(finish - start));
				Log.i("BandwidthBalancing", "Bandwidth: " + bandwidth);
				bandwidthBalancingService.registerBandwidthForCamera(bandwidth, camera);
			}
			return bytes;
		}
		catch (Exception e) {
			Log.e("CameraService", String.format("Could not retrieve snapshot bytes from url '%s'. Cause: %s", address, e.getMessage()));
			return null;
		}
		finally {
			IOUtils.closeQuietly(is);
		}		
	}
	
	public boolean saveSnapshotNoWeb(ContentResolver cr, Camera camera, Bitmap bm){
		
		String title = "";


		// Title format is "MM/dd/yyyy HH:mm:ss - <camera name>", using the device's current time
		// in the default time zone.
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		Date date = new Date();
		
		title += dateFormat.format(date);
		title += " - ";
		title += camera.getCameraName();


		String url = MediaStore.Images.Media.insertImage(cr, bm, title, null);

		// insertImage returns the new image's content URI, or null when the insert failed.
		boolean success = url != null;
		if (!success) {
			Log.e("CameraService", "Unable to save into the gallery.");
		}
		return success;		
	}	
	
	public boolean saveSnapshotFromWeb(ContentResolver cr, Camera camera){
		
		boolean success = false;
		Bitmap bm = null; 
		try {

			// Up to 20 download attempts run with no delay between them, stopping at the first
			// non-null bitmap; after 20 failures bm is still null when it is passed to
			// insertImage.
			for (int i = 0; i < 20; i++) {
				bm = getSnapshotBitmap(camera);
				if (bm != null) {
					break;
				}
			}
		}
		catch (Exception e) {
			Log.e("CameraService", "Unable to download snapshot for saving into the gallery.");
			return success;
		}
		
		String title = "";
		
		DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		Date date = new Date();
		
		title += dateFormat.format(date);
		title += " - ";
		title += camera.getCameraName();
		
		String url = MediaStore.Images.Media.insertImage(cr, bm, title, null);
			success = url != null;
		
		if (!success) {
			Log.e("CameraService", "Unable to save into the gallery.");
		}
		return success;		
	}
	

	/**
	 * Overrides only skip; reads pass straight through to the wrapped stream.
	 */
	class PatchInputStream extends FilterInputStream {
		public PatchInputStream(InputStream in) {
			super(in);
		}
		
		@Override
		public long skip(long n) throws IOException {
			long skipped = 0L;
			while (skipped < n) {
				long step = in.skip(n-skipped);
				// A zero step ends the loop, so a stream that can skip no further returns the
				// partial count instead of spinning.
				if (step == 0L) break;
				skipped += step;
			}
			return skipped;
		}  
	}

	public void setCurrentlyPlayingCamera(
			Camera currentlyPlayingCamera) {
		this.currentlyPlayingCamera = currentlyPlayingCamera;
	}

	public Camera getCurrentlyPlayingCamera() {
		return currentlyPlayingCamera;
	}

	public boolean isPlaying() {
		return this.playing;
	}
	
}
