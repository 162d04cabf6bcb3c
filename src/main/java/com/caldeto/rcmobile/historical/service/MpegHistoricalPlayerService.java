/*
 * Plays a stored MPEG clip in a VideoView. setPlayingView must supply the view before
 * setPlayingMedia, which loads the file on the UI thread. The MediaPlayer listeners then drive
 * state: preparation sets the length and starts play or pause, while completion and errors report
 * end of play. While playing, a 200 ms timer reports progress. Positions are in milliseconds,
 * while the time shown is in whole seconds. reset releases playback and drops the view.
 */
package com.caldeto.rcmobile.historical.service;

import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import com.caldeto.rcmobile.model.HistoricalPlayerMedia;
import com.caldeto.rcmobile.model.MpegHistoricalPlayerMedia;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MpegHistoricalPlayerService extends HistoricalPlayerService {
	
	private VideoView videoView;
	private Timer timer;
	private boolean isPrepared;

	@Override
	public void setPlayingMedia(HistoricalPlayerMedia playingMedia, String path) {
		// Sets the fields directly instead of calling the superclass setter, and a load failure is
		// reported as end of play.
		this.playingMedia = playingMedia;
		this.path = path;
		
		runInUiThread(new Runnable() {
			public void run() {
				try {
					loadMedia();
				} catch (Exception e) {
					e.printStackTrace();
					notifyListenerOfEndOfPlay();
				}
			}});
	}
	
	public void setPlayingView(View playingView) {
		super.setPlayingView(playingView);
		videoView = (VideoView)playingView;
	}
	
	
	protected void loadMedia() throws IllegalArgumentException, IllegalStateException, IOException {
		MpegHistoricalPlayerMedia media = (MpegHistoricalPlayerMedia) this.playingMedia;
		
		// Expects the file at the external storage root under the media's file name.
		String mediaPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + media.getFileName();
		Log.i("CaldeTo", mediaPath);

		// Listeners go in before setVideoPath so the prepared callback for this file is not
		// missed.
		setListenersToMediaPlayer();
		videoView.setVideoPath(mediaPath);
	}
	
	private void startUpdateTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		
		timer.scheduleAtFixedRate(timerTask(), 0, getProgressUpdateTimeout());
	}
	
	/**
	 * A cancelled Timer cannot schedule again, so it is dropped and startUpdateTimer makes a new
	 * one.
	 */
	private void stopUpdateTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private TimerTask timerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				boolean shouldUpdateTime = refreshTime();
				notifyProgressUpdate(shouldUpdateTime);
			}
		};
	}
	
	private void setListenersToMediaPlayer() {
		videoView.setOnCompletionListener(getOnCompletionListener());
		videoView.setOnPreparedListener(getOnPreparedListener());
		videoView.setOnErrorListener(getOnErrorListener());
	}


	private MediaPlayer.OnPreparedListener getOnPreparedListener() {
		return new MediaPlayer.OnPreparedListener() {

			public void onPrepared(MediaPlayer mediaPlayer) {
				isPrepared = true;
				maxPosition = videoView.getDuration();
				// Duration is in milliseconds, so 65400 ms gives maxPosition 65400 and
				// maxTimeInSeconds 65.
				maxTimeInSeconds = maxPosition / 1000;
				playOrPause();
			}
		};
	}

	public void pause() {
		isPlaying = false;
		stopUpdateTimer();
		videoView.pause();
	}

	public void play() {	
		isPlaying = true;		
		videoView.start();		
		startUpdateTimer();
		notifyListenerOfPlayState(true);
	}

	public void seekToPosition(int position) {	
		videoView.seekTo(position);
		videoView.start();
		
		//Pause again right after the seek
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				runInUiThread(new Runnable() {
					public void run() {
						videoView.pause();
					}});
			}
		});
		notifyProgressUpdate(refreshTime());	
	}
	
	public int getProgressUpdateTimeout() {
		return 200;
	}

	public int getCurrentPosition() {
	    try {			
			// Before preparation, or if the view throws, the position reads as 0.
			if (videoView != null && isPrepared) {
				return videoView.getCurrentPosition();
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return 0;
	}
	
	
	private MediaPlayer.OnErrorListener getOnErrorListener() {
		return new MediaPlayer.OnErrorListener() {
			// Returning true marks the error handled, so VideoView shows no error dialog and does
			// not call the completion listener; the listener is told here that play has ended.
			public boolean onError(MediaPlayer mp, int what, int extra) {
				notifyListenerOfEndOfPlay();
				isPlaying = false;
				notifyListenerOfPlayState(isPlaying);
				return true;
			}
		};
	}
	
	
	private MediaPlayer.OnCompletionListener getOnCompletionListener(){
		return new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {				
				notifyListenerOfEndOfPlay();
				
				isPlaying = false;
				notifyListenerOfPlayState(isPlaying);
			}
		};
	}
	
	protected boolean refreshTime() {
		// 2999 ms gives 2 s, so the 200 ms timer reports a change about once per second.
		int newTime = getCurrentPosition() / 1000;
		boolean changed = newTime != currentTimeInSeconds;
		if (changed) {
			currentTimeInSeconds = newTime;
		}
		return changed;
	}
	
	public void reset() {
		synchronized(this) {
			super.reset();
			isPrepared = false;
			stopUpdateTimer();			
			
			if (videoView != null) {
				videoView.stopPlayback();
			}
			
			// With the view cleared, setPlayingView must be called again before new media is
			// loaded.
			videoView = null;
		}
	}

}
