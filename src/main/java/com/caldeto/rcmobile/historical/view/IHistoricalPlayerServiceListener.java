/*
 * Callbacks that a historical player service makes to its view: play state, progress, end of
 * movie, render view and UI-thread execution.
 */
package com.caldeto.rcmobile.historical.view;

import android.view.View;

public interface IHistoricalPlayerServiceListener {

	public void playStateChanged(boolean playing);
	public void updateProgress(int progress, int maxProgress, boolean updateTime);
	public void movieReachedEnd();
	public View getPlayingView();
	public void executeTaskOnUIThread(Runnable task);
}
