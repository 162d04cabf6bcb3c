/*
 * Holds the shared playback state and the play/pause logic for the historical player, while
 * subclasses do the actual playing, seeking and time tracking. playOrPause switches between pause
 * and play, first rewinding to position 0 when the current position has reached maxPosition, and
 * then reports the new state. A single optional listener receives play-state, end-of-play and
 * progress events and runs tasks on the UI thread. Each notify method does nothing when no
 * listener is set.
 */
package com.caldeto.rcmobile.historical.service;

import android.view.View;

import com.caldeto.rcmobile.historical.view.IHistoricalPlayerServiceListener;
import com.caldeto.rcmobile.model.Clip;
import com.caldeto.rcmobile.model.HistoricalPlayerMedia;

public abstract class HistoricalPlayerService {

	protected Clip playingClip;

	protected HistoricalPlayerMedia playingMedia;

	protected String path;

	protected boolean isPlaying;

	protected View playingView;

	protected int currentTimeInSeconds;
	protected int maxTimeInSeconds;
	protected int maxPosition;

	private IHistoricalPlayerServiceListener listener;

	public HistoricalPlayerService() {
		path = "";
		// A value of -1 marks that no time has been read yet; reset restores it.
		currentTimeInSeconds = -1;
	}

	public void setListener(IHistoricalPlayerServiceListener listener) {
		this.listener = listener;
	}

	public void removeListener(IHistoricalPlayerServiceListener oldListener) {
		// The listener is cleared only if the caller's listener is still the current one, so an
		// old listener cannot remove a newer one.
		if (listener == oldListener) {
			listener = null;
		}
	}

	public Clip getPlayingClip() {
		return playingClip;
	}

	public void setPlayingClip(Clip playingClip) {
		this.playingClip = playingClip;
	}

	public HistoricalPlayerMedia getPlayingMedia() {
		return playingMedia;
	}

	public void setPlayingMedia(HistoricalPlayerMedia media, String path) {
		playingMedia = media;
	}

	/* Control Methods */
	public void playOrPause() {
		if (isPlaying) {
			pause();
		} else {
			// For example, after reset maxPosition is 0; if the subclass reports position 0,
			// isEndOfMedia is true, so seekToPosition(0) runs before play.
			if (isEndOfMedia()) {
				seekToPosition(0);
			}
			play();
		}
		// This reports isPlaying as updated by the subclass's play or pause.
		notifyListenerOfPlayState(isPlaying);
	}

	public abstract void play();

	public abstract void pause();

	public abstract int getCurrentPosition();

	public abstract void seekToPosition(int position);

	protected abstract boolean refreshTime();

	public abstract int getProgressUpdateTimeout();

	/* Listener Methods */
	protected void notifyListenerOfPlayState(boolean state) {
		if (listener != null) {
			listener.playStateChanged(state);
		}
	}

	protected void notifyListenerOfEndOfPlay() {
		if (listener != null) {
			listener.movieReachedEnd();
		}
	}

	protected void notifyProgressUpdate(boolean updateTime) {
		if (listener != null) {
			listener.updateProgress(getCurrentPosition(), getMaxPosition(), updateTime);
		}
	}

	protected void runInUiThread(Runnable run) {
		if (listener != null) {
			listener.executeTaskOnUIThread(run);
		}
	}

	/* Accessors */

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlayingView(View playingView) {
		this.playingView = playingView;
	}

	public boolean isEndOfMedia() {
		int maxPos = getMaxPosition();
		int currentPos = getCurrentPosition();
		// Using >= means any position at or past maxPosition counts as the end.
		return currentPos >= maxPos;
	}

	public int getCurrentTimeInSeconds() {
		return currentTimeInSeconds;
	}

	public int getMaxPosition() {
		return maxPosition;
	}

	public int getMaxTimeInSeconds() {
		return maxTimeInSeconds;
	}

	/**
	 * Only the timing and play flag are cleared; the playing clip, media and listener stay as they
	 * were.
	 */
	public void reset() {
		currentTimeInSeconds = -1;
		maxTimeInSeconds = 0;
		maxPosition = 0;
		isPlaying = false;
	}

}
