/*
 * Plays a JPEG frame sequence in an ImageView by decoding every frame into a Drawable up front and
 * showing one frame per tick of a one-second timer. setPlayingMedia decodes the frames and sets
 * the bounds, setPlayingView supplies the ImageView, and play and pause start and cancel the
 * timer. Position and time in seconds are the same number because each frame lasts 1000 ms. reset
 * and recycleDrawableBitmaps free the decoded bitmaps before the next media.
 */
package com.caldeto.rcmobile.historical.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.caldeto.rcmobile.model.HistoricalPlayerMedia;
import com.caldeto.rcmobile.model.JpegSequenceHistoricalPlayerMedia;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.IOUtils;

public class JpegSequenceHistoricalPlayerService extends HistoricalPlayerService {
	
	private ImageView imageView;
	private JpegSequenceHistoricalPlayerMedia jpegMedia;
	private Timer playingTimer;
	private int currentPosition;
	private List<Drawable> drawables = new ArrayList<Drawable>();

	@Override
	public void setPlayingMedia(HistoricalPlayerMedia playingMedia, String path) {
		super.setPlayingMedia(playingMedia, path);
		
		jpegMedia = (JpegSequenceHistoricalPlayerMedia)getPlayingMedia();

		try{
			Log.i("CaldeTo", "Trying to load drawables for Jpeg sequence playing...");
			loadDrawablesForJpegSequencePlaying();
			Log.i("CaldeTo", "Loaded drawables for Jpeg sequence playing.");
		} catch (Throwable e) {
			recycleDrawableBitmaps();
			Log.e("CaldeTo","Error ocurred: called method recycleDrawableBitmaps() and aborting Activity. Error msg: "+ e.getMessage());
			e.printStackTrace();
			// Any Throwable, including an out-of-memory error from decoding, is rethrown unchecked
			// after the bitmaps are recycled.
			throw new RuntimeException(e);
		}
		
		// With 10 images the last index is 9, and at one frame per second the length in seconds is
		// also 9.
		maxPosition = jpegMedia.getImages().size() - 1;
		maxTimeInSeconds = maxPosition;
		currentPosition = 0;
	}
	
	@Override
	public void setPlayingView(View playingView) {
		super.setPlayingView(playingView);
		imageView = (ImageView)playingView;
	}
	
	public void play() {
		isPlaying = true;
		
		playingTimer = new Timer();
		// Fires at once and then every getProgressUpdateTimeout() ms, and each tick shows the
		// frame at the current position, which seekToPosition then advances.
		playingTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (isEndOfMedia()) {
					pause();
					notifyListenerOfEndOfPlay();
					notifyListenerOfPlayState(isPlaying);
				}
				
				seekToPosition(getCurrentPosition());
			}
		}, 0, getProgressUpdateTimeout());
	}
	
	public void pause() {
		isPlaying = false;
		resetPlayingTimer();
	}

	private void resetPlayingTimer() {
		if (playingTimer != null) {
			playingTimer.cancel();
			playingTimer = null;
		}
	}
	
	public void seekToPosition(int position) {
		currentPosition = position;
		// The frame is read here, before posting to the UI thread, so the UI shows this position
		// even if the timer moves currentPosition first.
		final Drawable drawable = drawables.get(currentPosition);

		runInUiThread(new Runnable() {
			public void run() {
				imageView.setImageDrawable(drawable);				
			}});
		
		notifyProgressUpdate(refreshTime());
		
		// Advancing after the progress notice keeps the reported time matched to the frame just
		// shown, and while paused a seek stays on its frame.
		if (isPlaying) {
			currentPosition++;
		}
	}
	
	public int getProgressUpdateTimeout() {
		return 1000;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}
	
	protected boolean refreshTime() {
		int newTime = getCurrentPosition();
		boolean changed = newTime != currentTimeInSeconds;
		if (changed) {
			currentTimeInSeconds = newTime;
		}
		return changed;
	}
	
	public void reset() {
		synchronized(this) {
			super.reset();
			recycleDrawableBitmaps();
			
			resetPlayingTimer();
			currentPosition = 0;
		}
	}
	

	/**
	 * Builds into a local list and replaces the field only after every frame decodes, and media of
	 * another type leaves the current drawables untouched.
	 */
	private void loadDrawablesForJpegSequencePlaying() {
		HistoricalPlayerMedia playingMedia = getPlayingMedia();
		if (playingMedia instanceof JpegSequenceHistoricalPlayerMedia) {
			JpegSequenceHistoricalPlayerMedia jpegMedia = (JpegSequenceHistoricalPlayerMedia)playingMedia;
			List<byte[]> images = jpegMedia.getImages();
			List<Drawable> drawables = new ArrayList<Drawable>();
			for (byte[] image : images) {
				ByteArrayInputStream bis=null;
				//Note: the bitmap must be recycled at the end of the Activity cycle
				try{
					bis = new ByteArrayInputStream(image);
					Bitmap bitmap = BitmapFactory.decodeStream(bis);
					Drawable drawable = new BitmapDrawable(bitmap);
					drawables.add(drawable);
				}
				finally{
					IOUtils.closeQuietly(bis);
				}
			}
			this.drawables=drawables;
		}
	}
	
	public void recycleDrawableBitmaps() {
		//Clean-up before playing next media
		for (Drawable drawable : drawables) {
			// A frame that did not decode has no bitmap.
			Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
			if (bitmap != null) bitmap.recycle();
		}
		if(imageView!=null) {
			imageView.setImageDrawable(null);
		}
		drawables=new ArrayList<Drawable>();
		if(jpegMedia!=null)
		{
		jpegMedia.getImages().clear();
		}
	}
	
}
